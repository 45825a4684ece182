package com.ralmevex.android.domain.dto;

/**
 * An asset as read from the ComplaintAsset table; numbers that are missing or not numbers stay null
 * (0 for the ids).
 */
public class ComplaintAssetDTO {

	/**
	 * The stock-row constructor does not set this, so it stays 0 there; the same holds for
	 * customer_fk.
	 */
	private int id;
	private String externalId;
	private String attribute1;
	private String attribute2;
	private String attribute3;
	private String attribute4;
	private String attribute5;
	private String attribute6;
	private String attribute7;
	private String attribute8;
	private String attribute9;
	private String attribute10;
	private String attribute11;
	private String attribute12;
	private String attribute13;
	private String attribute14;
	private String attribute15;
	/**
	 * These stock values are only set by the second constructor and are null after the first.
	 */
	private Integer quantity;
	private Double price;
	private Double totalprice;
	private Integer minStock;
	private Integer stockPosition;
	private Integer returnStockQuantity;
	private Integer rejectedStockQuantity;
	private int customer_fk;
	private int product_fk;
	private int productId;
	/**
	 * This is null for objects built by the first constructor.
	 */
	private String productName;

	/**
	 * From an asset row: id, externalId, attribute1 to attribute15, customer_fk, product_fk.
	 */
	public ComplaintAssetDTO(String id, String externalId, String attribute1, String attribute2, String attribute3, String attribute4,
			String attribute5, String attribute6, String attribute7, String attribute8, String attribute9, String attribute10,
			String attribute11, String attribute12, String attribute13, String attribute14, String attribute15, String customer_fk,
			String product_fk) {
		// "17" and "17.0" both give 17, while "abc" and null give 0.
		this.id = toInt(id);
		this.externalId = externalId;
		// The fifteen attributes are mapped by position, so their argument order must match
		// attribute1 to attribute15.
		setAttributes(attribute1, attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8, attribute9,
				attribute10, attribute11, attribute12, attribute13, attribute14, attribute15);
		this.customer_fk = toInt(customer_fk);
		this.product_fk = toInt(product_fk);
		// productId always mirrors product_fk; no separate product id column is read.
		this.productId = this.product_fk;
	}

	/**
	 * From an asset row with its stock: externalId, attribute1 to attribute15, quantity, price,
	 * totalprice, minStock, stockPosition, returnStockQuantity, rejectedStockQuantity, product_fk,
	 * productName.
	 */
	public ComplaintAssetDTO(String externalId, String attribute1, String attribute2, String attribute3, String attribute4,
			String attribute5, String attribute6, String attribute7, String attribute8, String attribute9, String attribute10,
			String attribute11, String attribute12, String attribute13, String attribute14, String attribute15, String quantity,
			String price, String totalprice, String minStock, String stockPosition, String returnStockQuantity,
			String rejectedStockQuantity, String product_fk, String productName) {
		this.externalId = externalId;
		setAttributes(attribute1, attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8, attribute9,
				attribute10, attribute11, attribute12, attribute13, attribute14, attribute15);
		// "5.9" gives 5 by truncation. An empty string gives null, because Double.parseDouble
		// throws NumberFormatException on it.
		this.quantity = toInteger(quantity);
		// Unlike the counts, prices keep their fraction: "12.50" gives 12.5.
		this.price = toDouble(price);
		this.totalprice = toDouble(totalprice);
		this.minStock = toInteger(minStock);
		this.stockPosition = toInteger(stockPosition);
		this.returnStockQuantity = toInteger(returnStockQuantity);
		this.rejectedStockQuantity = toInteger(rejectedStockQuantity);
		this.product_fk = toInt(product_fk);
		this.productId = this.product_fk;
		this.productName = productName;
	}

	/**
	 * This needs at least fifteen values, or it throws ArrayIndexOutOfBoundsException. Both
	 * constructors pass exactly fifteen.
	 */
	private void setAttributes(String... values) {
		attribute1 = values[0];
		attribute2 = values[1];
		attribute3 = values[2];
		attribute4 = values[3];
		attribute5 = values[4];
		attribute6 = values[5];
		attribute7 = values[6];
		attribute8 = values[7];
		attribute9 = values[8];
		attribute10 = values[9];
		attribute11 = values[10];
		attribute12 = values[11];
		attribute13 = values[12];
		attribute14 = values[13];
		attribute15 = values[14];
	}

	private static Integer toInteger(String value) {
		try {
			// Parsing as a double first lets "3.0" and "1e3" through. The int cast truncates
			// toward zero ("-2.7" gives -2), caps values past the int range at Integer.MAX_VALUE
			// or MIN_VALUE, and turns "NaN" into 0.
			return value != null ? Integer.valueOf((int) Double.parseDouble(value)) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int toInt(String value) {
		Integer number = toInteger(value);
		// Unboxing to a primitive int needs this null check. Missing or bad text becomes 0, not an
		// exception.
		return number != null ? number : 0;
	}

	private static Double toDouble(String value) {
		try {
			// Double.valueOf ignores surrounding whitespace and also accepts "NaN" and "Infinity",
			// so those come back as Double values rather than null.
			return value != null ? Double.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getAttribute1() {
		return attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public String getAttribute11() {
		return attribute11;
	}

	public String getAttribute12() {
		return attribute12;
	}

	public String getAttribute13() {
		return attribute13;
	}

	public String getAttribute14() {
		return attribute14;
	}

	public String getAttribute15() {
		return attribute15;
	}

	public int getCustomer_fk() {
		return customer_fk;
	}

	public String getExternalId() {
		return externalId;
	}

	/**
	 * This returns 0 for assets built from a stock row.
	 */
	public int getId() {
		return id;
	}

	public Integer getMinStock() {
		return minStock;
	}

	public Double getPrice() {
		return price;
	}

	public int getProduct_fk() {
		return product_fk;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * This returns null when the column was missing, unparsable or not given, so callers must
	 * check it before unboxing.
	 */
	public Integer getQuantity() {
		return quantity;
	}

	public Integer getRejectedStockQuantity() {
		return rejectedStockQuantity;
	}

	public Integer getReturnStockQuantity() {
		return returnStockQuantity;
	}

	public Integer getStockPosition() {
		return stockPosition;
	}

	public Double getTotalprice() {
		return totalprice;
	}
}
