/*
 * Turns one message row, read as text columns, into typed values: the expiry becomes a Date, the
 * id an int, and favorite and read become booleans. setFavorite and setRead change only this
 * object, which keeps no link to its row.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.util.DateUtil;

import java.util.Date;

/**
 * A row of the message list.
 */
public class MessageDTO {

	private int id;
	private String subject;
	private String message;
	private String type;
	private Date expiryDate;
	private boolean favorite;
	private boolean read;
	private String thumbnailPath;
	private String thumbnailName;

	/**
	 * Takes the columns of a message row as text; favorite and read are "1" when set.
	 */
	public MessageDTO(String subject, String message, String type, String expiryDate, String id, String favorite, String read,
			String thumbnailPath, String thumbnailName) {
		this.subject = subject;
		this.message = message;
		this.type = type;
		// DateUtil.getDbDateTime turns the stored text into the Date that getExpiryDate returns.
		this.expiryDate = DateUtil.getDbDateTime(expiryDate);
		// A null id gives 0; "12" gives 12, and text that is not an int throws
		// NumberFormatException.
		this.id = id != null ? Integer.parseInt(id) : 0;
		// Only "1" counts as set: "0", "true" and null all give false.
		this.favorite = "1".equals(favorite);
		this.read = "1".equals(read);
		this.thumbnailPath = thumbnailPath;
		this.thumbnailName = thumbnailName;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSubject() {
		return subject;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getType() {
		return type;
	}
}
