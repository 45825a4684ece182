/*
 * Wraps stored products for the order screens: from copies each product's display fields into a
 * new DTO, the screen then sets the chosen quantity, and getTotalPrice derives a line total from
 * both. The price stays text and is parsed only when the total is asked for, so a bad price gives
 * a total of 0 rather than failing earlier.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.ProductImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the order screens show it, with the quantity chosen.
 */
public class ProductDTO {

	private int _id;
	private String itemId;
	private String category;
	private String name;
	private String description;
	private String price;
	private String unitOfMeasure;
	private ProductImage productImage;
	/**
	 * Starts at 0, so a fresh DTO totals 0 until setQuantity is called.
	 */
	private int quantity;

	public ProductDTO() {
	}

	/**
	 * One DTO per product, with no quantity yet.
	 */
	public static List<ProductDTO> from(List<Product> products) {
		// A null list gives an empty list, never null.
		List<ProductDTO> dtos = new ArrayList<ProductDTO>();
		if (products != null) {
			for (Product product : products) {
				ProductDTO dto = new ProductDTO();
				dto._id = product.get_id();
				dto.category = product.getCategory();
				dto.description = product.getDescription();
				dto.name = product.getName();
				dto.price = product.getPrice();
				dto.unitOfMeasure = product.getUnitOfMeasure();
				dto.productImage = product.getProductImage();
				// itemId is the same row id as text: 42 becomes "42".
				dto.itemId = String.valueOf(product.get_id());
				dtos.add(dto);
			}
		}
		return dtos;
	}

	/**
	 * The price times the quantity, in whole units; 0 when the price is not a number.
	 */
	public int getTotalPrice() {
		try {
			// Truncated toward zero, not rounded: price "12.75" with quantity 3 gives 38.25 and
			// returns 38; a result beyond int range clamps at Integer.MAX_VALUE.
			return (int) (Double.parseDouble(price) * quantity);
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}
}
