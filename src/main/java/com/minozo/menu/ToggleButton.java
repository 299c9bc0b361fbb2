package com.minozo.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Button with an on/off value: it shows bitmapOn while the value is true and bitmapOff otherwise.
 */
public class ToggleButton extends Button {
	private boolean value;

	public ToggleButton(ButtonId id, boolean value, Bitmap bitmapOn, Bitmap bitmapOff, int x, int y, int width, int height) {
		super(id, bitmapOn, bitmapOff, x, y, width, height);
		this.value = value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(value ? getBitmap() : getBitmap2(), getX(), getY(), null); // The value picks the image, not the touch
	}
}
