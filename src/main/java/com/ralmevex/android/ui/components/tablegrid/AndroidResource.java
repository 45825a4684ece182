/*
 * Wraps a Context to fetch strings, drawables and colors by resource ID, plus the display density.
 * Every call goes through the stored context's resources, so that context must be non-null.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AndroidResource{
	private Context mContext;
	
	public AndroidResource(Context androidContext){
		this.mContext = androidContext;
	}

	public String getString(int resourceId) {
		return this.mContext.getResources().getString(resourceId);
	}
	
	public Drawable getDrawable(int resourceId) {
		return this.mContext.getResources().getDrawable(resourceId);
	}
	
	public int getColor(int resourceId) {
		return this.mContext.getResources().getColor(resourceId);
	}
	
	public float getDisplayDensity() {
		return this.mContext.getResources().getDisplayMetrics().density;
	}
}
