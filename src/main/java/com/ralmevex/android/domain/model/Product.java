/*
 * Holds one product of the product master as an ORMLite row and, through the User constructor,
 * builds the request for that master, whose only parameters are the user's credentials.
 * productImage has no @DatabaseField, so it is never written to the table and is kept only in
 * memory on each instance.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A product of the product master, stored in the full-text table product_master; _id is the
 * server id.
 */
@DatabaseTable(tableName = "product_master")
public class Product extends BaseModel implements Serializable {

	/**
	 * An int, so a product built without an id reads 0 from get_id.
	 */
	@DatabaseField
	private int _id;
	@DatabaseField
	private String itemId;
	@DatabaseField
	private String category;
	@DatabaseField
	private String type;
	@DatabaseField
	private String name;
	@DatabaseField
	private String manufacturer;
	/**
	 * Kept as text, so a price such as "12.50" has to be parsed to a number before it is used in a
	 * sum.
	 */
	@DatabaseField
	private String price;
	@DatabaseField
	private String unitOfMeasure;
	@DatabaseField
	private String description;
	/**
	 * Created with every instance, including those built through the no-argument constructor when
	 * rows are loaded, so getProductImage returns null only after setProductImage has been given
	 * null.
	 */
	private ProductImage productImage = new ProductImage();

	public Product() {
	}

	public Product(User user) {
		super(user);
	}

	/**
	 * The product master request: the user's credentials.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user.externalId", getUserId());
		map.put("user.password", getUserPassword());
		return map;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ProductImage getProductImage() {
		return productImage;
	}

	public void setProductImage(ProductImage productImage) {
		this.productImage = productImage;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
}
