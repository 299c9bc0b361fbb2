package com.minozo.model.components;

/**
 * Pixels moved per frame along x and y, and the direction of travel along y (+1 down, -1 up).
 */
public class Speed {
	private int xv, yv, yDirection;

	public Speed(int xv, int yv, int yDirection) {
		this.xv = xv;
		this.yv = yv;
		this.yDirection = yDirection;
	}

	public int getXv() {
		return xv;
	}

	public int getYv() {
		return yv;
	}

	public int getYDirection() {
		return yDirection;
	}

	public void toggleYDirection() {
		yDirection = -yDirection;
	}
}
