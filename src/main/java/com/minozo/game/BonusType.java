/*
 * Names four bonus kinds as plain constants, with no fields or behaviour.
 */
package com.minozo.game;

public enum BonusType {
	INVERT,
	PLUS3,
	PLUS5,
	X2,

}
