package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;

import com.minozo.game.GameState;
import com.minozo.menu.ToggleButton;

import java.util.List;

import org.junit.Test;

public class GameActivityTest extends GameTest {

	@Test(timeout = 20000)
	public void startShowsMainMenuWithDrawingThreadRunning() throws Exception {
		assertEquals(GameState.MAIN_MENU, panel.gameState);
		assertTrue(panel.thread.isAlive());
		assertTrue(frame().contains(get("mainMenuBackground")));
	}

	@Test(timeout = 20000)
	public void soundToggleFlipsAndSilencesTheCountdown() throws Exception {
		GameApplication app = (GameApplication) controller.get().getApplication();
		ToggleButton toggle = (ToggleButton) get("tbtSoundOnOff");
		tap(width / 2, dp(100)); // Misses every button
		assertTrue(app.soundEnabled);
		assertTrue(frame().contains(toggle.getBitmap()));

		tap(dp(45), height - dp(45));
		assertFalse(app.soundEnabled);
		List<Object> drawn = frame();
		assertTrue(drawn.contains(toggle.getBitmap2()));
		assertFalse(drawn.contains(toggle.getBitmap()));

		startRound();
		assertEquals(GameState.PLAYING, panel.gameState);
		assertFalse(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.ready));
		assertFalse(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.go));
	}

	@Test(timeout = 20000)
	public void bonusToggleFlipsAndNoBonusShows() throws Exception {
		GameApplication app = (GameApplication) controller.get().getApplication();
		ToggleButton toggle = (ToggleButton) get("tbtBonusOnOff");
		tap(dp(105), height - dp(45));
		assertFalse(app.bonusEnabled);
		assertTrue(frame().contains(toggle.getBitmap2()));

		startRound();
		idle(60000);
		assertEquals(false, get("showBonusButtons"));
	}

	@Test(timeout = 20000)
	public void howToPlayOpensAndBackReturnsToMenu() throws Exception {
		tap(dp(165), height - dp(45));
		assertEquals(GameState.HOW_TO_PLAY, panel.gameState);
		assertTrue(frame().contains(get("howToPlayBackground")));

		back();
		assertEquals(GameState.MAIN_MENU, panel.gameState);
		assertFalse(controller.get().isFinishing());
		back(); // On the main menu back leaves as usual
		assertTrue(controller.get().isFinishing());
	}

	private void back() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
