package com.minozo.bitmap;

import android.graphics.Bitmap;

/**
 * Helpers for the game's images
 */
public class BitmapFunctions {
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean filter){ // Returns the bitmap scaled to newWidth x newHeight
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, filter);
	}
}
