package com.minozo.menu;

/**
 * Identifies the clicked button; Button and Menu return these after a release.
 */
public enum ButtonId {
	PAUSE,
	RESUME,
	REPLAY,
	MENU,
	PLAY,
	NEW_GAME,
	MORE_GAMES,
	SETTINGS,
	NEXT,
	PREVIOUS,
	TOGGLE_SOUND,
	HOW_TO_PLAY
}
