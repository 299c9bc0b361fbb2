package com.minozo.model;

import android.graphics.Bitmap;

import com.minozo.game.BonusType;
import com.minozo.menu.Button;
import com.minozo.model.components.Speed;

/**
 * A bonus that a player grabs by tapping it. GamePanel keeps one of each type in its bonusList
 * and shows copies of them that move up and down the screen.
 */
public class Bonus extends Button {
	private BonusType type;
	private int height;
	private Speed speed;

	/**
	 * An empty bonus with height 0, held before the first one is shown.
	 */
	public Bonus() {
		super(null, null, null);
	}

	public Bonus(BonusType type, Bitmap bitmap, Bitmap bitmap2, int width, int height) {
		super(null, bitmap, bitmap2, 0, 0, width, height);
		this.type = type;
		this.height = height;
	}

	/**
	 * A copy of bonus placed at x, y and moving with speed; it shares the bitmaps of bonus.
	 */
	public Bonus(Bonus bonus, int x, int y, Speed speed) {
		super(bonus);
		this.type = bonus.type;
		this.height = bonus.height;
		this.speed = speed;
		moveTo(x, y);
	}

	public int getHeight() {
		return height;
	}

	@Override
	public void update(int screenWidth, int screenHeight) { // Called every frame, moves the bonus by its speed
		if((getY() <= 0 && speed.getYDirection() < 0) || (getY() + height >= screenHeight && speed.getYDirection() > 0)){ // Turn back at the top and bottom edges, so the bonus stays on screen
			speed.toggleYDirection();
		}
		moveTo(getX() + speed.getXv(), getY() + speed.getYv() * speed.getYDirection());
	}
}
