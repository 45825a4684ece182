/*
 * Contract for complaint line items and their conversion to and from ProductDTO, keyed by a type
 * and a request name. It covers saving one or many items locally, updating, and sending one item
 * or a list to the server with a token. It also creates or updates items on the server per
 * complaint, copies assets from one line item to another, and deletes items. Finally, it checks
 * whether a product code already has a line item on a complaint.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.dto.ProductDTO;
import com.ralmevex.android.domain.model.ComplaintLineItem;

import java.util.List;

public interface ComplaintLineItemService {

    int save(ComplaintLineItem complaintLineItem);

    int update(ComplaintLineItem complaintLineItem);

    void saveToServer(ComplaintLineItem complaintLineItem, String token);

    void saveToServer(List<ComplaintLineItem> complaintLineItemModelList, String token);

    void saveLineItemList(List<ComplaintLineItem> complaintLineItemList);

    void updateAndCreateInServer(List<ComplaintLineItem> complaintLineItemModelList, boolean isNewItem, int complaintId);

    List<ProductDTO> getProductsForLineItems(List<ComplaintLineItem> orderLineItems, int type, String requestName);

    List<ComplaintLineItem> getLineItemsForProducts(List<ProductDTO> products, int type, String requestName);

    void copyAssetsToLineItem(int copyFromLineItemId, int copyToLineItemId, String requestName);

    void deleteLineItem(int assetId, int complaintId);

    ComplaintLineItem getLineItemForProduct(ProductDTO product, int type, String requestName, int complaintId);

    ProductDTO getProductForLineItem(ComplaintLineItem orderLineItems, int type, String requestName, int orderId);

    /**
     * Overload of updateAndCreateInServer that takes no isNewItem flag.
     */
    void updateAndCreateInServer(List<ComplaintLineItem> complaintLineItemModelList, int complaintId);

    List<ComplaintLineItem> getByComplaintId(int complaintId);

    void updateBulkLineItems(List<ComplaintLineItem> complaintLineItemList,int complaintId);

    boolean isLineItemExisting(String productCode,int complaintId);
}
