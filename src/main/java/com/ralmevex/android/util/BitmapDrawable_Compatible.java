package com.ralmevex.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawable_Compatible {
	private static boolean  use_SDK_1_6 = true;
	
	@SuppressWarnings("deprecation")
	public static BitmapDrawable getNewBitmapDrawable(Resources res, Bitmap bmp){
		/*
		 * BitmapDrawable(Resources, Bitmap) may be unavailable on older SDKs;
		 * fall back to the deprecated constructor on VerifyError.
		 */
		BitmapDrawable bmd;
		if(use_SDK_1_6){
			try {
				bmd = new BitmapDrawable(res, bmp);
			} catch ( VerifyError e ) {
				use_SDK_1_6 = false;  // SDK is less than 1.6
				bmd = new BitmapDrawable(bmp);
			}
		}else{
			bmd = new BitmapDrawable(bmp);  
		}
		return bmd;
	}

}
