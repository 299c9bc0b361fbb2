/*
 * Draws a two-state image button and works out from touch coordinates whether it is pressed. It
 * shows bitmap normally and bitmap2 while the touched flag is set. Every touch path goes through
 * handleTouched, which sets the flag that draw and getCurrentBitmap read. A press becomes a click
 * when the release is reported over the button: the flag is then cleared and the id returned, or
 * true is reported. Touch points must be in the same space as x and y, so a containing Menu
 * subtracts its own offset first.
 */
package com.minozo.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.minozo.bitmap.BitmapFunctions;

/**
 * Button class - an utility class that handles
 * Drawing, Click event of buttons
 * 
 */
public class Button {
	private static final String TAG = Button.class.getSimpleName();
	private ButtonId id;
	private Bitmap bitmap, bitmap2;
	private Paint paint;
	/**
	 * width and height only set the size bitmaps are resized to; hit testing uses the actual
	 * bitmap dimensions instead.
	 */
	private int x, y, height, width;
	private boolean touched;	
	/**
	 * Holds the id of the pointer that pressed the button, so only that same pointer's release
	 * counts in multi-touch handling.
	 */
	private int touchIndex;
	
	/**
	 * Every constructor calls it first so paint exists.
	 */
	public void initPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);		
	}
	
	public Button(ButtonId id, Bitmap bitmap, Bitmap bitmap2, int x, int y, int width, int height) {
		this.initPaint();
		this.id = id;
		
		this.width = width;
		this.height = height;
		
		this.x = x;
		this.y = y;
		touched = false;
		touchIndex = 0;
		
		setBitmap(bitmap, bitmap2);
		
	}

	/**
	 * Stores the bitmaps unresized and leaves width and height at 0 until setSize is called.
	 */
	public Button(ButtonId id, Bitmap bitmap, Bitmap bitmap2) {
		this.initPaint();
		this.id = id;
		this.bitmap = bitmap;
		this.bitmap2 = bitmap2;

		this.x = 0;
		this.y = 0;
		touched = false;
		touchIndex = 0;
	}	
	
	/**
	 * Shares the other button's bitmaps and does not copy width or height, so a later setSize is
	 * needed before any resize.
	 */
	public Button(Button b) {
		this.initPaint();
		this.id = b.id;
		this.bitmap = b.bitmap;
		this.bitmap2 = b.bitmap2;
		this.x = b.x;
		this.y = b.y;
		touched = b.touched;
		touchIndex = b.touchIndex;
	}
	
	public Bitmap getCurrentBitmap() {
		return (isTouched()) ? bitmap2 : bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}	
	
	public Bitmap getBitmap2() {
		return bitmap2;
	}
	
	public void setBitmap(Bitmap bitmap, Bitmap bitmap2) {
		this.bitmap = BitmapFunctions.getResizedBitmap(bitmap, width, height, true);
		this.bitmap2 = BitmapFunctions.getResizedBitmap(bitmap2, width, height, true);
	}
	
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public ButtonId getId() {
		return id;
	}

	public void setId(ButtonId id) {
		this.id = id;
	}
	
	
	/**
	 * Resizing starts from the bitmaps already held, so each call rescales the previous result
	 * rather than the original image.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (this.bitmap != null && this.bitmap2 != null) {
			setBitmap(this.bitmap, this.bitmap2);
		}		
	}
	

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}
	
	
	public void draw(Canvas canvas) {
		if (isTouched()) {
			canvas.drawBitmap(bitmap2, x, y, paint);
		}
		else {
			canvas.drawBitmap(bitmap, x, y, paint); 
		}
	}	
	

	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	
	public void update(int width, int height) {

	}
	
	/**
	 * The bounds test includes both edges. A button at x 100 with a 50-pixel-wide bitmap counts
	 * 100 through 150 as inside. A miss on either axis clears the touched flag.
	 */
	public boolean handleTouched(int x, int y) {
		if (x >= this.x && x <= this.x + bitmap.getWidth()) {
			if (y >= this.y && y <= this.y + bitmap.getHeight()) {
				//if touched
				this.setTouched(true);
			}
			else {
				//if not touched
				this.setTouched(false);
			}
		}
		else {
			this.setTouched(false);
		}
		return isTouched();
	}
	/**
	 * Returns true only for an up event from the pointer that pressed the button, landing inside
	 * it. Down and move events always return false.
	 */
	public boolean handleMultiTouchEvent(MotionEvent event) {
		boolean handled = true;
		int pointerCount = event.getPointerCount();
		// Masks and shifts the action bits to get the index of the pointer that changed, then maps
		// that index to a stable pointer id.
		int index = event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK;
		index = index >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(index);
		
		int action = event.getAction();
		int motion = action & MotionEvent.ACTION_MASK;
		
		try {
			switch (motion) {
			case MotionEvent.ACTION_DOWN:			
			case MotionEvent.ACTION_POINTER_DOWN:
				// A press is recorded only while the button is not already pressed, so a second
				// finger cannot take over touchIndex.
				if(!isTouched()) {
					touchIndex = pointerId;
					int xx = (int)event.getX(index);
					int yy = (int)event.getY(index);							
					this.handleTouched(xx, yy);
					return false;
				}	
				handled = false;
				break;
			case MotionEvent.ACTION_UP:				
			case MotionEvent.ACTION_POINTER_UP:
				if (this.isTouched() && touchIndex == pointerId) {
					int xx = (int)event.getX(index);
					int yy = (int)event.getY(index);
					if(this.handleTouched(xx, yy)) {
						this.setTouched(false);
						handled = true;
					}
					else {
						handled = false;
					}
				}
				else {
					handled = false;
				}
				break;		
			case MotionEvent.ACTION_MOVE:
				// Checks the pointers in order and stops at the first one inside. If none is
				// inside, the flag left is the result for the last pointer, which is not pressed.
				for (int i = 0; i < pointerCount; i++ )  {
					int xx = (int)event.getX(i);
					int yy = (int)event.getY(i);						
					if(this.handleTouched(xx, yy)) {
						break;
					}
				}
				handled = false;
				break;
			default:
				handled = false;
				break;
			}							
		}
		catch (IllegalArgumentException e) {
			handled = false;
		}
		return handled;
	}

	/**
	 * On up, the release position is not re-tested. Any earlier press or move that left the button
	 * touched yields its id.
	 */
	public ButtonId handleTouchEvent(MotionEvent event) {
		ButtonId bId = null;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.handleTouched((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			this.handleTouched((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.isTouched()) {
				touched = false;

				bId = id;

			}
		}
		return bId;
	}

	/**
	 * Re-tests the release point, so sliding off before lifting yields null instead of the id.
	 */
	public ButtonId handleActionUp(int x, int y) {
		ButtonId bId = null;

		handleTouched(x, y);
		if (this.isTouched()) {
			touched = false;
			bId = id;
		}

		return bId;
	}
	
	/**
	 * draw and handleTouched read these bitmaps, so new ones must be supplied through setBitmap
	 * before either is used again.
	 */
	public void destroy() {
		bitmap = null;
		bitmap2 = null;
	}
	
}
