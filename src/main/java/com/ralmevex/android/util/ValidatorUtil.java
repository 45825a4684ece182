/*
 * Validates dynamic form items, each pairing an EntityLabel with its input view, and shows the
 * outcome on those views. The validate overloads get each item's value, run FlexFieldValidator on
 * it, add image-mandatory checks against stored attachments, and join every message into one
 * string with a newline before each, so an empty string means no errors. Messages are drawn by
 * walking a fixed child layout under the item's LinearLayout, and the item's errorEnabled flag
 * records whether its view shows an error so a later pass can clear it. atachValidate reuses that
 * walk to mark fields that already hold an image, and customValidation runs a validator class
 * chosen by name through reflection.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.domain.validator.FieldMessage;
import com.ralmevex.android.domain.validator.FlexFieldValidator;
import com.ralmevex.android.ui.components.tablegrid.TableEditText;
import com.ralmevex.android.ui.components.tablegrid.TableTextView;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.LinkedHashMap;
import java.util.List;

public class ValidatorUtil {

	/**
	 * Repository and service singletons are fetched once at class load and shared by every static
	 * call.
	 */
	private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
	private static EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
	private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();

	/**
	 * Only "status" and "create" (case-insensitive) do any work; any other calledFrom returns an
	 * empty string, and a null one throws NullPointerException. The map supplies values for
	 * table-grid cells keyed by attribute name, while other items supply their own value. Example:
	 * a visible field labelled Name whose validator reports "Name is required" and whose image is
	 * mandatory but absent adds "\nName is required\nName Image is Mandatory" to the result.
	 */
	public static String validate(List<CustomItemDTO> list, LinkedHashMap<String, String> map, String calledFrom) {

		StringBuilder errorMessage = new StringBuilder();
		boolean atleastOneErrorFlag = false;

		if(calledFrom.equalsIgnoreCase("status")) {

			for(int i = 0; i < list.size(); i++) {
				CustomItemDTO dto = list.get(i);
				EntityLabel tmpEntityLabel = list.get(i).getEntityLabel();
				EntityLabel dbEntityLabel =entityLabelRepository.getById(tmpEntityLabel.getId());
				// Attachment lookups use the server id of the label carried by the item and run
				// before the visibility test, so hidden items are looked up too.
				boolean attachExist = attachmentRepository.getAttachByEntityId(tmpEntityLabel.getServerId());
				ComplaintAttachment oldItem = attachmentRepository.getByEntityId(tmpEntityLabel.getServerId());

				if (dto.getView().getVisibility() != View.GONE) {
					String value = null;

					if(dto.getView() instanceof TableEditText || dto.getView() instanceof TableTextView ) {

						value = map.get(dto.getEntityLabel().getAttributeName());
					} else {

						value = dto.getValue();
					}

					// For attachment fields the current value is saved as the stored attachment's
					// description before validation, so it is written even when the value then
					// fails.
					if (tmpEntityLabel.isAttachment()) {

						if (oldItem != null && value != null) {
							oldItem.setDescription(value);
							attachmentService.update(oldItem);
						}
					}

					FieldMessage fmsg = new FlexFieldValidator(dto.getEntityLabel()).validate(value);
					String validationMessage = null;

					// The image-mandatory text is appended to a validator message, or stands alone
					// when the validator passes; with neither, validationMessage stays null and
					// the field counts as valid.
					if (fmsg != null) {
						if (tmpEntityLabel.isAttachmentMandatory() && !attachExist) {
							validationMessage = fmsg.getMessage() + "\n" + tmpEntityLabel.getDisplayLabel() + " Image is " +
									   "Mandatory";
						} else {
							validationMessage = fmsg.getMessage();
						}
					} else if (fmsg == null && tmpEntityLabel.isAttachmentMandatory() && !attachExist) {
						validationMessage = tmpEntityLabel.getDisplayLabel() + " Image is Mandatory";
					}

			 		if (validationMessage != null  &&  validationMessage.length() > 0) {
						errorMessage.append("\n");
						errorMessage.append(validationMessage);
						setValidationError(validationMessage, dto.getView());
						dto.setErrorEnabled(true);
						Log.d("+++++++++++++++++++++++++", validationMessage + dto.getEntityLabel().getDisplayLabel());

						if (!atleastOneErrorFlag) {
							atleastOneErrorFlag = true;
						}
					} else {
						// Only views flagged as showing an error are cleared, which keeps the flag
						// and the view in step.
						if (dto.isErrorEnabled()) {
							removeValidationError(dto.getView());
							dto.setErrorEnabled(false);
						}
					}
				}
			}
		} else if (calledFrom.equalsIgnoreCase("create")) {

			// Unlike the status branch, the label is reloaded from the repository by id and its
			// server id drives the attachment lookups; a null from getById would throw here.
			for (CustomItemDTO dto : list) {
				int id = dto.getEntityLabel().getId();
				EntityLabel dbEntityLabel =entityLabelRepository.getById(id);
			 	ComplaintAttachment oldItem = attachmentRepository.getByEntityId(dbEntityLabel.getServerId());

				boolean attachExist = false;

				// The Activity.remarks field is treated as already having an attachment, so it
				// never fails the image-mandatory check.
				if (!(dbEntityLabel.getAttributeName().equalsIgnoreCase("Activity.remarks"))) {

					attachExist = attachmentRepository.getAttachByEntityId(dbEntityLabel.getServerId());
				} else {
					attachExist = true;
				}

				if (dto.getView().getVisibility() != View.GONE) {

					String value = null;

					if(dto.getView() instanceof TableEditText || dto.getView() instanceof TableTextView ) {

						value = map.get(dto.getEntityLabel().getAttributeName());
					} else {

						value = dto.getValue();
					}

					if (dbEntityLabel.isAttachment()) {

						if (oldItem != null && value != null) {
							oldItem.setDescription(value);
							attachmentService.update(oldItem);
						}
					}

					FieldMessage fmsg = new FlexFieldValidator(dto.getEntityLabel()).validate(value);

					String validationMessage = null;

					if (fmsg != null) {
						if (dbEntityLabel.isAttachmentMandatory() && !attachExist) {
							validationMessage = fmsg.getMessage() + "\n" + dbEntityLabel.getDisplayLabel() + " Image is " +
									"Mandatory" ;
						} else {
							validationMessage = fmsg.getMessage();
						}

					} else if (fmsg == null && dbEntityLabel.isAttachmentMandatory() && !attachExist) {
						validationMessage = dbEntityLabel.getDisplayLabel() + " Image is Mandatory";
					}

			 		if (validationMessage != null && validationMessage.length() > 0) {
						errorMessage.append("\n");

						errorMessage.append(validationMessage);
						setValidationError(validationMessage, dto.getView());
						dto.setErrorEnabled(true);
						Log.d("+++++++++++++++++++++++++", validationMessage + dto.getEntityLabel().getDisplayLabel());

						if (!atleastOneErrorFlag) {
							atleastOneErrorFlag = true;
						}
					} else {
						if (dto.isErrorEnabled()) {
							removeValidationError(dto.getView());
							dto.setErrorEnabled(false);
						}
					}
				}
			}
		}

		return errorMessage.toString();
	}

	/**
	 * Marks every item, visible or not, with "<label> Image Attached" when its label is an
	 * attachment and an image is stored, otherwise with empty text. A newline is appended per
	 * item, so any non-empty list gives a non-empty result: items A, B, C with only B attached
	 * give "\n\nB Image Attached\n". Every item ends with errorEnabled true, so the next validate
	 * pass clears its view when it has no error.
	 */
	public static String atachValidate(List<CustomItemDTO> list, LinkedHashMap<String, String> map, String calledFrom) {

		StringBuilder errorMessage = new StringBuilder();
		boolean atleastOneErrorFlag = false;

		if(calledFrom.equalsIgnoreCase("status")) {

			for(int i = 0; i < list.size(); i++) {
				CustomItemDTO dto = list.get(i);
				EntityLabel tmpEntityLabel = list.get(i).getEntityLabel();
				EntityLabel dbEntityLabel =entityLabelRepository.getById(tmpEntityLabel.getId());
				boolean attachExist = attachmentRepository.getAttachByEntityId(tmpEntityLabel.getServerId());

					String validationMessage = null;


						if (tmpEntityLabel.isAttachment() && attachExist) {
							validationMessage = tmpEntityLabel.getDisplayLabel() + " Image Attached";
						} else  {
							validationMessage = "";
						}

						errorMessage.append("\n");
						errorMessage.append(validationMessage);
						setAttachValidation(validationMessage, dto.getView());
						// Order matters: setAttachValidation tints spinners with the error colour,
						// and this call takes the tint and any TextInputLayout error off again
						// while the attach text stays.
						removeValidationError(dto.getView());
						dto.setErrorEnabled(true);
						Log.d("+++++++++++++++++++++++++", validationMessage + dto.getEntityLabel().getDisplayLabel());

						if (!atleastOneErrorFlag) {
							atleastOneErrorFlag = true;
						} else {
							if (dto.isErrorEnabled()) {
								removeValidationError(dto.getView());
								dto.setErrorEnabled(true);
							}
						}


			}
		} else if (calledFrom.equalsIgnoreCase("create")) {

			for (CustomItemDTO dto : list) {
				int id = dto.getEntityLabel().getId();
				EntityLabel dbEntityLabel =entityLabelRepository.getById(id);
			 	boolean attachExist = attachmentRepository.getAttachByEntityId(dbEntityLabel.getServerId());

				String validationMessage = null;


						if (dbEntityLabel.isAttachment() && attachExist) {
							validationMessage = dbEntityLabel.getDisplayLabel() + " Image Attached" ;
						} else {
							validationMessage = "";
						}


						errorMessage.append("\n");

						errorMessage.append(validationMessage);
						setAttachValidation(validationMessage, dto.getView());

						removeValidationError(dto.getView());
						dto.setErrorEnabled(true);
						Log.d("+++++++++++++++++++++++++", validationMessage + dto.getEntityLabel().getDisplayLabel());

						if (!atleastOneErrorFlag) {
							atleastOneErrorFlag = true;
						}



			}
		}

		return errorMessage.toString();
	}

	/**
	 * Validates every item that is visible or has no view, using the raw value and no attachment
	 * checks. It does not touch errorEnabled or clear errors from earlier passes, and for an item
	 * with a null view the message reaches the result without being shown, because
	 * setValidationError acts only on a LinearLayout.
	 */
	public static String validate(List<CustomItemDTO> list) {

		StringBuilder errorMessage = new StringBuilder();
		boolean atleastOneErrorFlag = false;
		for (CustomItemDTO dto : list) {
			if (dto.getView() == null || dto.getView().getVisibility() != View.GONE) {

				String value = dto.getRawValue();

				FieldMessage fmsg = new FlexFieldValidator(dto.getEntityLabel()).validate(value);
				String validationMessage = null;

				if (fmsg != null) {
					validationMessage = fmsg.getMessage();
				}

				if (validationMessage != null && validationMessage.length() > 0) {
					errorMessage.append("\n");
					errorMessage.append(validationMessage);
					setValidationError(validationMessage, dto.getView());
					Log.d("+++++++++++++++++++++++++", validationMessage + dto.getEntityLabel().getDisplayLabel());

					if (!atleastOneErrorFlag) {
						atleastOneErrorFlag = true;
					}
				}
			}
		}

		return errorMessage.toString();
	}

	/**
	 * Handles three layout shapes: a RelativeLayout at child 0 whose first child is a
	 * TextInputLayout gets the text in its fifth child; a RelativeLayout at child 1 whose first
	 * child is a Spinner gets it in its fourth child plus an error tint; otherwise a
	 * TextInputLayout at child 0 or 1 gets it as its error. Those children must be TextViews or
	 * the casts throw ClassCastException.
	 */
	private static void setAttachValidation(String errorMessage, View view) {


		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			View declaredView = null;

			if(ll.getChildAt(0)  instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(0);

				if(parentRL.getChildAt(0) instanceof TextInputLayout)
				{
					// the message goes into the text view placed beside the input
					TextView spinnerTxtView = (TextView)parentRL.getChildAt(4);
					spinnerTxtView.setText(errorMessage);
				}
			}
			else if(ll.getChildAt(1) instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(1);
				if(parentRL.getChildAt(0) instanceof Spinner)
				{
					TextView spinnerTxtView = (TextView)parentRL.getChildAt(3);
					spinnerTxtView.setText(errorMessage);

					Spinner spinner =  (Spinner) parentRL.getChildAt(0);
					spinner.getBackground().setColorFilter(ContextCompat.getColor(ApplicationContext.getContext(), R.color
							.textErrorColor), PorterDuff.Mode.SRC_ATOP);
				}
			}
			else if(ll.getChildAt(0) instanceof TextInputLayout)
				declaredView = ll.getChildAt(0);
			else
				declaredView = ll.getChildAt(1);

			// declaredView stays null in both RelativeLayout shapes, so setError is reached only
			// in the plain TextInputLayout shape.
			if (declaredView != null && declaredView instanceof TextInputLayout) {
				((TextInputLayout) declaredView).setError(errorMessage);
			}
		} else if (view instanceof EditText) {
			String value = ((EditText) view).getText().toString();
		}
	}


	/**
	 * Same layout walk as setAttachValidation, but a TextInputLayout inside the first
	 * RelativeLayout gets the message through setError, and spinner messages go to child 2 rather
	 * than child 3, so error and attach texts land in different text views.
	 */
	private static void setValidationError(String errorMessage, View view) {

		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			View declaredView = null;

			if(ll.getChildAt(0)  instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(0);

				if(parentRL.getChildAt(0) instanceof TextInputLayout)
				{
					declaredView = parentRL.getChildAt(0);
				}
			}
			else if(ll.getChildAt(1) instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(1);
				if(parentRL.getChildAt(0) instanceof Spinner)
				{
					// spinners show the message in a separate text view and get a tinted background
					TextView spinnerTxtView = (TextView)parentRL.getChildAt(2);
					spinnerTxtView.setText(errorMessage);

					Spinner spinner =  (Spinner) parentRL.getChildAt(0);
					spinner.getBackground().setColorFilter(ContextCompat.getColor(ApplicationContext.getContext(), R.color
							.textErrorColor), PorterDuff.Mode.SRC_ATOP);
				}
			}
			else if(ll.getChildAt(0) instanceof TextInputLayout)
				declaredView = ll.getChildAt(0);
			else
				declaredView = ll.getChildAt(1);

			if (declaredView != null && declaredView instanceof TextInputLayout) {
				((TextInputLayout) declaredView).setError(errorMessage);
			}
		} else if (view instanceof EditText) {
			String value = ((EditText) view).getText().toString();
		}
	}

	/**
	 * Undoes setValidationError for TextInputLayouts and removes the spinner tint, but leaves the
	 * spinner's message text view as it was.
	 */
	private static void removeValidationError(View view) {

		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			View declaredView = null;

			if(ll.getChildAt(0)  instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(0);

				if(parentRL.getChildAt(0) instanceof TextInputLayout)
				{
					declaredView = parentRL.getChildAt(0);
				}
			}
			else if(ll.getChildAt(1) instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(1);
				if(parentRL.getChildAt(0) instanceof Spinner)
				{
					Spinner spinner =  (Spinner) parentRL.getChildAt(0);
					spinner.getBackground().setColorFilter(null);
				}
			}
			else if(ll.getChildAt(0) instanceof TextInputLayout)
				declaredView = ll.getChildAt(0);
			else
				declaredView = ll.getChildAt(1);

			if (declaredView != null && declaredView instanceof TextInputLayout) {
				((TextInputLayout) declaredView).setError(null);
			}
		} else if (view instanceof EditText) {
			String value = ((EditText) view).getText().toString();
		}
	}

/**
 * Shortens the message first: text containing lowercase "mandatory" becomes "Mandatory", else text
 * containing "Attached" becomes "Images Mandatory". The match is case-sensitive, so "X Image is
 * Mandatory" passes through unchanged. Display then follows setAttachValidation, except that the
 * fallback TextInputLayout is taken from child 3 instead of child 1.
 */
private static void setCameraValidationError(String errorMessage, View view) {
	if(errorMessage.contains("mandatory")){
		errorMessage="Mandatory";
}
		else if(errorMessage.contains("Attached")){
		errorMessage="Images Mandatory";
	 }
		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			View declaredView = null;

			if(ll.getChildAt(0)  instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(0);

				if(parentRL.getChildAt(0) instanceof TextInputLayout)
				{
					TextView spinnerTxtView = (TextView)parentRL.getChildAt(4);
					spinnerTxtView.setText(errorMessage);
				}
			}
			else if(ll.getChildAt(1) instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(1);
				if(parentRL.getChildAt(0) instanceof Spinner)
				{
					TextView spinnerTxtView = (TextView)parentRL.getChildAt(3);
					spinnerTxtView.setText(errorMessage);

					Spinner spinner =  (Spinner) parentRL.getChildAt(0);
					spinner.getBackground().setColorFilter(ContextCompat.getColor(ApplicationContext.getContext(), R.color
							.textErrorColor), PorterDuff.Mode.SRC_ATOP);
				}
			}
			else if(ll.getChildAt(0) instanceof TextInputLayout)
				declaredView = ll.getChildAt(0);
			else
				declaredView = ll.getChildAt(3);

			if (declaredView != null && declaredView instanceof TextInputLayout) {
				((TextInputLayout) declaredView).setError(errorMessage);
			}
		} else if (view instanceof EditText) {
			String value = ((EditText) view).getText().toString();
		}
	}

	/**
	 * Performs the same steps as removeValidationError on the same layout shapes.
	 */
	private static void removeCameraValidationError(View view) {

		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			View declaredView = null;

			if(ll.getChildAt(0)  instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(0);

				if(parentRL.getChildAt(0) instanceof TextInputLayout)
				{
					declaredView = parentRL.getChildAt(0);
				}
			}
			else if(ll.getChildAt(1) instanceof  RelativeLayout)
			{
				RelativeLayout parentRL = (RelativeLayout)ll.getChildAt(1);
				if(parentRL.getChildAt(0) instanceof Spinner)
				{
					Spinner spinner =  (Spinner) parentRL.getChildAt(0);
					spinner.getBackground().setColorFilter(null);
				}
			}
			else if(ll.getChildAt(0) instanceof TextInputLayout)
				declaredView = ll.getChildAt(0);
			else
				declaredView = ll.getChildAt(1);

			if (declaredView != null && declaredView instanceof TextInputLayout) {
				((TextInputLayout) declaredView).setError(null);
			}
		} else if (view instanceof EditText) {
			String value = ((EditText) view).getText().toString();
		}
	}

	/**
	 * Loads validationFile as a fully qualified class name, creates it through its no-argument
	 * constructor and delegates to its validate method.
	 */
	public static String customValidation(BaseModel entity, String validationFile, String value, Context context) {

		String errorMsg = null;

		try {
			Class<?> cls = Class.forName(validationFile);
            CustomValidator customValidator = (CustomValidator) cls.newInstance();
            errorMsg = customValidator.validate(entity, value, context);

		}
		catch (ClassNotFoundException e) {
			// A class that cannot be found, accessed or instantiated yields null, the same value a
			// validator may return for its own result, so callers cannot tell the two apart; a
			// class that is not a CustomValidator throws ClassCastException instead.
			errorMsg = null;
		} catch (IllegalAccessException e) {
			errorMsg = null;
		} catch (InstantiationException e) {
			errorMsg = null;
		}
        return errorMsg;
	}

}
