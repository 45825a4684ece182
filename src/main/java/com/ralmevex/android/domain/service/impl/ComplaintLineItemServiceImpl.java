/*
 * Stores complaint line items in the local repository and sends them to the server. getInstance
 * creates one shared instance on its first call; that instance holds the repository and a session
 * reader, while the other services and repositories sit in static fields set when the class loads.
 * Single-item saves write locally, rebind the item's attachments, then post through HttpConnector
 * when a connection is available. Bulk paths mark each item dirty, update it, turn the list into a
 * JSON array and queue one Volley POST. The class also converts between products and line items,
 * copies a complaint's assets into new line items, and queues delete requests.
 */
package com.ralmevex.android.domain.service.impl;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.ComplaintAssetDTO;
import com.ralmevex.android.domain.dto.ComplaintLineItemRequestDTO;
import com.ralmevex.android.domain.dto.ProductDTO;
import com.ralmevex.android.domain.handler.ComplaintLineItemBulkHandler;
import com.ralmevex.android.domain.handler.DeleteLineItemResponeHandler;
import com.ralmevex.android.domain.handler.SaveLineItemHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ProductImageRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.mobile.ApplicationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintLineItemServiceImpl implements ComplaintLineItemService {

	/**
	 * Set in the private constructor; every local read and write in this class goes through it.
	 */
	private ComplaintLineItemRepository clir = null;

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ComplaintLineItemServiceImpl clis = null;

	private static ComplaintService cs = ComplaintServiceImpl.getInstance();

	private static ComplaintAttachmentRepository complaintAttachmentRepository = ComplaintAttachmentRepository.getInstance();

	private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();

	/**
	 * Instance field overwritten by each single-item saveToServer call with the attachments found
	 * for that item.
	 */
	private List<ComplaintAttachment> cAttach;

	private static ProductImageRepository productImageRepository = ProductImageRepository.getInstance();

	private static UserService userService = UserServiceImpl.getInstance();

	/**
	 * Read in copyAssetsToLineItem for the id and password it copies onto each new line item.
	 */
	SessionManager session;

	private ComplaintLineItemServiceImpl() {
		this.clir = ComplaintLineItemRepository.getInstance();
		session = new SessionManager(ApplicationContext.getContext());
	}

	public static ComplaintLineItemServiceImpl getInstance() {
		if (clis == null) {
			clis = new ComplaintLineItemServiceImpl();
		}

		return clis;
	}

	@Override
	public int save(ComplaintLineItem cli) {
		return clir.persist(cli);
	}

	@Override
	public int update(ComplaintLineItem cli) {
		return clir.update(cli);
	}

	@Override
	public List<ComplaintLineItem> getByComplaintId(int complaintId) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("complaintId", complaintId);
		properties.put("deleted", Boolean.FALSE);

		return clir.getByFieldValues(properties);
	}

	@Override
	public void saveToServer(ComplaintLineItem complaintLineItem, String type) {
		String url = "";
		// The type is compared with "EDIT" ignoring case, so "edit" also updates; null or any
		// other value takes the create path, which uses saveOrUpdate rather than persist.
		if (type != null && type.equalsIgnoreCase("EDIT")) {
			url = Constants.getUrlToUpdateLineItem();
			update(complaintLineItem);
		} else {
			url = Constants.getUrlToCreateLineItem();
			clir.saveOrUpdate(complaintLineItem);
		}

		// Runs after the local write. Each attachment matched by the line item's external id gets
		// the item's local id and line-attachment flag 1, then is saved again.
		cAttach = complaintAttachmentRepository.getAttByLineExtId(complaintLineItem.getExternalId());
		if (cAttach != null && cAttach.size() > 0) {
			for (int i = 0; i < cAttach.size(); i++) {
				cAttach.get(i).setLineItemId(complaintLineItem.getId());
				cAttach.get(i).setIsLineAttach(1);
				complaintAttachmentRepository.saveOrUpdate(cAttach.get(i));
			}
		}
		// With no connection nothing is posted, and the item and its attachments stay local only.
		if (CommonUtil.checkInternetConnection()) {
			HandlerContext handlerContext = new HandlerContext(new SaveLineItemHandler(), complaintLineItem, url, Constants.HttpType.POST);
			HttpConnector httpConnector = new HttpConnector();
			httpConnector.postData(handlerContext);
			try {
				Thread.currentThread();
				// Blocks the calling thread for Constants.SERVER_DELAY after the post is handed
				// off; any exception, interruption included, is only printed.
				Thread.sleep(Constants.SERVER_DELAY);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public void updateBulkLineItems(List<ComplaintLineItem> complaintLineItemList, int complaintId) {
		for (ComplaintLineItem complaintLineItem : complaintLineItemList) {
			complaintLineItem.setDirty(Boolean.TRUE);
			update(complaintLineItem);
		}
	}

	@Override
	public void updateAndCreateInServer(List<ComplaintLineItem> complaintLineItemList, boolean updateToServer, int complaintId) {
		String url = Constants.getUrlToCreateLineItem();
		String urlUpdate = Constants.getUrlToUpdateLineItem();
		List<ComplaintLineItemRequestDTO> complaintLineItemDTOList = new ArrayList<ComplaintLineItemRequestDTO>();
		// The complaint is loaded only for its server id, which goes into the upload URL path.
		Complaint complaint = cs.getComplaintDetailsById(complaintId);
		for (ComplaintLineItem complaintLineItem : complaintLineItemList) {
			complaintLineItem.setDirty(Boolean.TRUE);
			update(complaintLineItem);
			complaintLineItemDTOList.add(new ComplaintLineItemRequestDTO(complaintLineItem));
		}

		Gson gson = new Gson();
		String ArrayString = gson.toJson(complaintLineItemDTOList);

		JSONObject obj = new JSONObject();
		try {
			obj.put("ArrayList", ArrayString);

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		User user = userService.getLoggedInUser();
		// The URL is the bulk base, then the complaint's server id, then "/lineitems?apiKey=" and
		// "&apiToken=" carrying the logged-in user's encoded external id and server password. For
		// server id 42 the path part reads "42/lineitems?apiKey=...".
		String uploadUrl = Constants.getUrlToBulkUploadLineItems() + complaint.getServerId() + "/lineitems?" + "apiKey=" + Constants.getEncoded(user.getExternalId()) + "&apiToken="
				+ Constants.getEncoded(user.getServerPassword());
		// The Gson array sits directly under the ArrayList key, for example
		// {"ArrayList":[{...},{...}]}; an empty list gives {"ArrayList":[]}.
		String reqBody = "{\"ArrayList\":" + ArrayString + "}";
		ComplaintLineItemBulkHandler cb = new ComplaintLineItemBulkHandler();
		// The handler receives the local complaint id.
		cb.setComplaintId(complaintId);
		try {
			// Method 1 is Volley's POST. The one handler acts as both the success and the error
			// listener, and the request is tagged with uploadUrl.
			JsonObjectRequest req1 = new JsonObjectRequest(1, uploadUrl, reqBody, cb, cb);

			VolleyQueue.getInstance().addToRequestQueue(req1, uploadUrl);
			System.out.println("volley");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void updateAndCreateInServer(List<ComplaintLineItem> complaintLineItemList, int complaintId) {
		String url = Constants.getUrlToCreateLineItem();
		String urlUpdate = Constants.getUrlToUpdateLineItem();
		List<ComplaintLineItemRequestDTO> complaintLineItemDTOList = new ArrayList<ComplaintLineItemRequestDTO>();
		Complaint complaint = cs.getComplaintDetailsById(complaintId);
		for (ComplaintLineItem complaintLineItem : complaintLineItemList) {
			complaintLineItem.setDirty(Boolean.TRUE);
			clir.saveOrUpdate(complaintLineItem);

			update(complaintLineItem);

			complaintLineItemDTOList.add(new ComplaintLineItemRequestDTO(complaintLineItem));
		}

		Gson gson = new Gson();
		String ArrayString = gson.toJson(complaintLineItemDTOList);

		JSONObject obj = new JSONObject();
		try {
			obj.put("ArrayList", ArrayString);

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		User user = userService.getLoggedInUser();
		String uploadUrl = Constants.getUrlToBulkUploadLineItems() + complaint.getServerId() + "/lineitems?" + "apiKey=" + Constants.getEncoded(user.getExternalId()) + "&apiToken="
				+ Constants.getEncoded(user.getServerPassword());
		String reqBody = "{\"ArrayList\":" + ArrayString + "}";
		ComplaintLineItemBulkHandler cb = new ComplaintLineItemBulkHandler();
		cb.setComplaintId(complaintId);
		try {
			JsonObjectRequest req1 = new JsonObjectRequest(1, uploadUrl, reqBody, cb, cb);

			VolleyQueue.getInstance().addToRequestQueue(req1, uploadUrl);
			System.out.println("volley");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void saveToServer(List<ComplaintLineItem> complaintLineItemList, String type) {
		String url = "";
		for (ComplaintLineItem complaintLineItem : complaintLineItemList) {
			if (type != null && type.equalsIgnoreCase("EDIT")) {
				url = Constants.getUrlToUpdateLineItem();
				update(complaintLineItem);
			} else {
				url = Constants.getUrlToCreateLineItem();
				save(complaintLineItem);
			}
			HandlerContext handlerContext = new HandlerContext(new SaveLineItemHandler(), complaintLineItem, url, Constants.HttpType.POST);
			HttpConnector httpConnector = new HttpConnector();
			httpConnector.postData(handlerContext);
		}
	}

	private boolean checkIfPosting(ComplaintLineItem complaintLineItem) {
		// Re-reads the item by id and returns the stored posting flag; the flag on the object
		// passed in is not consulted.
		complaintLineItem = clir.getById(complaintLineItem.getId());
		return complaintLineItem.isPosting();
	}

	@Override
	public boolean isLineItemExisting(String productId, int complaintId) {
		// The product id is passed to the repository's external-id lookup scoped to the complaint;
		// any match counts as existing.
		return clir.getByExternalId(productId, complaintId) != null;
	}

	@Override
	public void copyAssetsToLineItem(int toComplaintId, int fromComplaintId, String complaintExternalId) {
		// Both values come from the session's user details map and are wrapped in a new User set
		// on every copied item.
		String userId = session.getUserDetails().get("id");
		String password = session.getUserDetails().get("password");
		User user = new User(userId, password);
		// Counter appended to each generated external id, starting at 1. It separates items
		// created in the same call even if the generator returns the same value twice.
		int i = 1;
		for (ComplaintAssetDTO asset : clir.getAssets(fromComplaintId)) {

			ComplaintLineItem cli = new ComplaintLineItem();
			cli.setComplaintId(toComplaintId);
			cli.setAttribute1(asset.getAttribute1());
			cli.setAttribute2(asset.getAttribute2());
			cli.setAttribute3(asset.getAttribute3());
			cli.setAttribute4(asset.getAttribute4());
			cli.setAttribute5(asset.getAttribute5());
			cli.setAttribute6(asset.getAttribute6());
			cli.setAttribute7(asset.getAttribute7());
			cli.setAttribute8(asset.getAttribute8());
			cli.setAttribute9(asset.getAttribute9());
			cli.setAttribute10(asset.getAttribute10());
			cli.setAttribute11(asset.getAttribute11());
			cli.setAttribute12(asset.getAttribute12());
			// Attributes 1 to 12 are copied as they are. From here, nullable values become
			// strings, and null becomes "".
			cli.setAttribute13(asset.getAttribute13() != null ? asset.getAttribute13().toString() : "");
			cli.setAttribute14(asset.getAttribute14() != null ? asset.getAttribute14().toString() : "");
			cli.setAttribute15(asset.getAttribute15() != null ? asset.getAttribute15().toString() : "");
			// Total price goes into attribute16, followed by min stock, stock position, and return
			// and rejected quantities in 17 to 20.
			cli.setAttribute16(asset.getTotalprice() != null ? asset.getTotalprice().toString() : "");
			cli.setAttribute17(asset.getMinStock() != null ? asset.getMinStock().toString() : "");
			cli.setAttribute18(asset.getStockPosition() != null ? asset.getStockPosition().toString() : "");
			cli.setAttribute19(asset.getReturnStockQuantity() != null ? asset.getReturnStockQuantity().toString() : "");
			cli.setAttribute20(asset.getRejectedStockQuantity() != null ? asset.getRejectedStockQuantity().toString() : "");
			cli.setQuantity(asset.getQuantity() != null ? asset.getQuantity().toString() : "");
			// The asset's price is stored in the type field.
			cli.setType(asset.getPrice() != null ? asset.getPrice().toString() : "");
			cli.setExternalId(CommonUtil.generateExternalId() + i++);
			cli.setComplaintExternalId(complaintExternalId);
			cli.setProductId(asset.getProductId());
			cli.setProductName(asset.getProductName());
			cli.setUser(user);
			cli.setDirty(Boolean.TRUE);
			// Each copy is persisted as dirty; nothing is sent to the server here.
			this.save(cli);

		}
	}

	@Override
	public ComplaintLineItem getLineItemForProduct(ProductDTO product, int complaintId, String complaintExternalId, int i) {
		User user = userService.getLoggedInUser();

		ComplaintLineItem li = new ComplaintLineItem();
		li.setComplaintId(complaintId);
		li.setExternalId(CommonUtil.generateExternalId(i));
		li.setComplaintExternalId(complaintExternalId);
		li.setQuantity(String.valueOf(product.getQuantity()));
		li.setAttribute6(String.valueOf(product.getQuantity()));
		li.setUnit(product.getUnitOfMeasure());
		li.setAttribute1(product.getName());
		li.setAttribute3(product.getDescription());
		li.setAttribute4(product.getPrice());
		li.setAttribute5(String.valueOf(product.getTotalPrice()));
		li.setProductId(product.get_id());
		li.setUser(user);
		li.setDirty(Boolean.TRUE);
		li.setCreatedDate(new Date());
		return li;
	}

	@Override
	public List<ComplaintLineItem> getLineItemsForProducts(List<ProductDTO> products, int complaintId, String complaintExternalId) {
		List<ComplaintLineItem> lineItems = new ArrayList<ComplaintLineItem>(products.size());
		for (int i = 0; i < products.size(); i++) {
			ProductDTO p = products.get(i);
			// Passing the list index gives each product its own index for id generation; the
			// result keeps the input's order and size.
			lineItems.add(getLineItemForProduct(p, complaintId, complaintExternalId, i));
		}
		return lineItems;
	}

	/**
	 * Returns the product dto for the line item, or null if it can't be built.
	 */
	@Override
	public ProductDTO getProductForLineItem(ComplaintLineItem lineItem, int complaintId, String complaintExternalId, int i) {
		ProductDTO product = null;
		try {
			product = new ProductDTO();
			product.set_id(lineItem.getProductId());
			product.setProductImage(productImageRepository.getByProductId(lineItem.getProductId()));
			// The quantity text is parsed and truncated toward zero, so "2.7" gives 2. A null or
			// non-numeric quantity throws, and the catch below turns that into a null result.
			product.setQuantity((int) Double.parseDouble(lineItem.getQuantity()));
			product.setUnitOfMeasure(lineItem.getUnit());
			product.setName(lineItem.getAttribute1());
			product.setDescription(lineItem.getAttribute3());
			product.setPrice(lineItem.getAttribute4());
			// The item id is the product id as text.
			product.setItemId(String.valueOf(lineItem.getProductId()));
		} catch (Exception e) {
			product = null;
		}
		return product;
	}

	/**
	 * Returns list of product dto for the line items, skipping those that can't be built.
	 */
	@Override
	public List<ProductDTO> getProductsForLineItems(List<ComplaintLineItem> lineItems, int complaintId, String complaintExternalId) {
		List<ProductDTO> products = new ArrayList<ProductDTO>(lineItems.size());
		for (int i = 0; i < lineItems.size(); i++) {
			ComplaintLineItem li = lineItems.get(i);
			ProductDTO p = getProductForLineItem(li, complaintId, complaintExternalId, i);
			if (p != null) {
				products.add(p);
			}
		}
		return products;
	}

	@Override
	public void deleteLineItem(int complaintId, int lineItemId) {
		// The logged-in user is fetched twice, once for the key and once for the token.
		String apiKey = userService.getLoggedInUser().getExternalId();
		String apiToken = userService.getLoggedInUser().getServerPassword();
		String url = Constants.getUrlToDeleteLineItem(complaintId, lineItemId) + "?" + "apiKey=" + Constants.getEncoded(apiKey) + "&apiToken=" + Constants.getEncoded(apiToken);

		// Method 0 is Volley's GET, with separate handler instances as the success and error
		// listeners. The local repository is not touched.
		JsonObjectRequest req = new JsonObjectRequest(0, url, new DeleteLineItemResponeHandler(), new DeleteLineItemResponeHandler());
		// The tag is the delete URL without the credentials query.
		VolleyQueue.getInstance().addToRequestQueue(req, Constants.getUrlToDeleteLineItem(complaintId, lineItemId));
	}

	@Override
	public void saveLineItemList(List<ComplaintLineItem> complaintLineItemDTOList) {
		clir.saveLineItemList(complaintLineItemDTOList);
	}
}
