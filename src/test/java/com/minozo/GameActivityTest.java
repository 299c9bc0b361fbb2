package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minozo.game.GameState;

import org.junit.Test;

public class GameActivityTest extends GameTest {

	@Test(timeout = 20000)
	public void startShowsMainMenuWithDrawingThreadRunning() throws Exception {
		assertEquals(GameState.MAIN_MENU, panel.gameState);
		assertTrue(panel.thread.isAlive());
		assertTrue(frame().contains(get("mainMenuBackground")));
	}
}
