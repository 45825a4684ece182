/*
 * Describes one entry of a file listing with display text, an info string, an icon, a directory
 * flag and two independent selection flags. Entries sort by their text alone, so directories and
 * files interleave when sorted.
 */
package com.ralmevex.android.domain.dto;

import android.graphics.drawable.Drawable;

public class FileManagerDTO implements Comparable<FileManagerDTO> {
	
	private String mText = "";
	private String mInfo = "";
	private Drawable mIcon;
	/**
	 * Entries start selectable and unselected, and the constructor leaves both flags alone.
	 */
	private boolean mSelectable = true;
	private boolean mSelected;
	private boolean mCheckBoxSelected;
	private boolean mIsDir;
	
	public FileManagerDTO(String text, String info, Drawable icon,boolean isDir) {
		this.mIcon = icon;
		this.mText = text;
		this.mInfo = info;
		this.mIsDir = isDir;
	}
	
	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}
	
	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean mSelectable) {
		this.mSelectable = mSelectable;
	}
	
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
	
	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		this.mInfo = info;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		this.mIcon = icon;
	}
	
	public boolean ismIsDir() {
		return mIsDir;
	}
	public void setmIsDir(boolean mIsDir) {
		this.mIsDir = mIsDir;
	}
	
	public boolean ismCheckBoxSelected() {
		return mCheckBoxSelected;
	}
	public void setmCheckBoxSelected(boolean mCheckBoxSelected) {
		this.mCheckBoxSelected = mCheckBoxSelected;
	}
	
	/**
	 * Case-sensitive String ordering, so "Zeta" sorts before "alpha". A null text here throws
	 * IllegalArgumentException, and a null text on the other entry makes String.compareTo throw
	 * NullPointerException.
	 */
	@Override
	public int compareTo(FileManagerDTO o) {
		if(this.mText != null)
			return this.mText.compareTo(o.getText()); 
		else 
			throw new IllegalArgumentException();
	}

}
