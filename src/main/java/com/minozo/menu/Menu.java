/*
 * Lays out Buttons in a single row or column and draws and hit-tests them relative to the menu's
 * own x and y. addButton places each button by how many buttons are already in the list and grows
 * the menu's width or height to match. alignMenu then centres the menu using those dimensions, so
 * it should follow the last addButton. Touch events are shifted into menu-local coordinates before
 * they reach each Button.
 */
package com.minozo.menu;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Menu {
	private List<Button> buttons;
		
	private int x, y, height, width;
	private int buttonWidth, buttonHeight, buttonMargin;
	private MenuOrientation orientation;
	
	/**
	 * Only the fixed dimension is set here; the growing one stays 0 until the first addButton.
	 */
	public Menu(int x, int y,int buttonWidth, int buttonHeight, int margin, MenuOrientation orientation) {
		this.buttons = new ArrayList<Button>();
		this.x = x;
		this.y = y;
		this.buttonHeight = buttonHeight;
		this.buttonWidth = buttonWidth;
		this.buttonMargin = margin;
		this.orientation = orientation;
		if (orientation == MenuOrientation.LANDSCAPE) {
			this.height = this.buttonHeight;
		}
		else {
			this.width = this.buttonWidth;
		}
	}
	
	public Menu(Menu menu) {
		// Copies the list but shares the Button objects.
		this.buttons = new ArrayList<Button>(menu.buttons);
		this.x = menu.x;
		this.y = menu.y;
		this.buttonWidth = menu.buttonWidth;
		this.buttonHeight = menu.buttonHeight;
		this.buttonMargin = menu.buttonMargin;
		this.width = menu.width;
		this.height = menu.height;
		this.orientation = menu.orientation;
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
	
	/**
	 * With LANDSCAPE, button width 100 and margin 10, the third button (two already present) goes
	 * to x 220, y 0. The menu width becomes 3·110−10 = 320, so no margin trails the last button.
	 * The button is also resized to the menu's button size.
	 */
	public void addButton(Button btn) {
		int horMargin = this.buttonWidth+this.buttonMargin;
		int verMargin = this.buttonHeight+this.buttonMargin;
		int buttonsSize =  this.buttons.size();
		if (this.orientation == MenuOrientation.LANDSCAPE) {
			verMargin = 0;
			this.width = (buttonsSize+1)*(this.buttonWidth+this.buttonMargin)-this.buttonMargin;
			this.height = this.buttonHeight;
		} else {
			horMargin = 0;
			this.width = this.buttonWidth;
			this.height = (buttonsSize+1)*(this.buttonHeight+this.buttonMargin)-this.buttonMargin;
		}
		btn.moveTo(buttonsSize*horMargin, buttonsSize*verMargin);
		btn.setSize(this.buttonWidth, this.buttonHeight);
		buttons.add(btn);
	}
	
	/**
	 * Keeps the button's own position and size and leaves the menu's width and height unchanged,
	 * so centring ignores it.
	 */
	public void addIndependentButton(Button btn) {
		buttons.add(btn);
	}
	
	/**
	 * A screen 800 wide and a menu 320 wide give x = 400 − 160 = 240. Integer division can drop a
	 * pixel for odd sizes.
	 */
	public void alignMenu(int screenWidth, int screenHeight) {
		this.x = screenWidth/2 - this.width/2;
		this.y = screenHeight/2 - this.height/2;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public void draw(Canvas canvas) {
		Button b;		
		for (int i = 0; i < buttons.size(); i ++) {
			b = buttons.get(i);
			// Draws with a null Paint, so the Button's own dithered, anti-aliased paint is not
			// used here.
			canvas.drawBitmap(b.getCurrentBitmap(), x+b.getX(), y+b.getY(), null);
		}
	}
	
	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}
		
	public ButtonId handleTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Button b;
			for (int i = 0; i < buttons.size(); i ++) {
				b = buttons.get(i);
				b.handleTouched((int) event.getX()-x, (int) event.getY()-y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Button b;
			for (int i = 0; i < buttons.size(); i ++) {
				b = buttons.get(i);
				b.handleTouched((int) event.getX()-x, (int) event.getY()-y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < buttons.size(); i ++) {
				Button b = buttons.get(i);
				ButtonId bId = b.handleActionUp((int) event.getX()-x, (int) event.getY()-y); 
				if (bId != null) {
					return bId;
				}
			}
			return null;
		}
		return null;
	}
	
	public void destroy() {
		for(Button b : buttons) {
			b.destroy();
		}
	}
	
}
