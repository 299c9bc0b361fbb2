package com.minozo.game;

/**
 * Possible states of Game
 */
public enum GameState {
	/**
	 * Declaration order fixes each ordinal, so reordering changes ordinal() values.
	 */
	MAIN_MENU,
	LEVEL_MENU,
	GAMEOVER,
	WINNER, 
	PAUSED,
	PLAYING, 
	COUNTDOWN, 
	WAIT_FOR_PLAYERS,
	HOW_TO_PLAY, 
	READY
}
