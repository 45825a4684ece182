/*
 * Declares the two hooks a create-call screen can call: one fills values on a model, the other
 * removes or disables views in the form.
 */
package com.ralmevex.android.ui.customuihandler;

import android.app.Activity;

import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.BaseModel;

import java.util.List;

public interface CreateCallUIHandler {
	
	public void setCustomObjectValues(BaseModel baseModel);
	
	public void removeLayoutViews(Activity activity, List<CustomItemDTO> nonCustomItemsDTO, List<CustomItemDTO> customFields);

}
