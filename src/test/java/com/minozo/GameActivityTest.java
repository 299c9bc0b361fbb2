/*
 * Checks the activity's screens through taps and recorded frames: start-up on the main menu, the
 * sound and bonus toggles, the how-to-play screen with the back key, the pause menus, and
 * replacing the drawing thread after leaving with the screen off. Taps go to fixed dp positions of
 * each button, so moving a button in the layout means changing these coordinates.
 */
package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.minozo.game.BonusType;
import com.minozo.game.GameState;
import com.minozo.game.MainThread;
import com.minozo.menu.Button;
import com.minozo.menu.ButtonId;
import com.minozo.menu.Menu;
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
		// With sound on the toggle draws its first bitmap; ToggleButton picks its image by value,
		// so after the tap only getBitmap2 shows.
		assertTrue(frame().contains(toggle.getBitmap()));

		// The sound toggle sits dp(45) from the bottom-left corner; the bonus and how-to-play
		// buttons follow on the same row at dp(105) and dp(165).
		tap(dp(45), height - dp(45));
		assertFalse(app.soundEnabled);
		List<Object> drawn = frame();
		assertTrue(drawn.contains(toggle.getBitmap2()));
		assertFalse(drawn.contains(toggle.getBitmap()));

		startRound();
		assertEquals(GameState.PLAYING, panel.gameState);
		// With sound off neither countdown sound plays, although the round still reaches PLAYING
		// and bonus points still count.
		assertFalse(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.ready));
		assertFalse(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.go));
		showBonus(BonusType.PLUS3);
		tapBonus("btnBlueBonus");
		assertEquals(3, get("score"));
		assertFalse(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.bonus));
	}

	@Test(timeout = 20000)
	public void bonusToggleFlipsAndNoBonusShows() throws Exception {
		GameApplication app = (GameApplication) controller.get().getApplication();
		ToggleButton toggle = (ToggleButton) get("tbtBonusOnOff");
		tap(dp(105), height - dp(45));
		assertFalse(app.bonusEnabled);
		assertTrue(frame().contains(toggle.getBitmap2()));

		startRound();
		// A minute of main-looper time is far beyond the 8 to 11 second bonus delay, so with the
		// toggle off no bonus pair may appear.
		idle(60000);
		assertEquals(false, get("showBonusButtons"));
	}

	@Test(timeout = 20000)
	public void howToPlayOpensAndBackReturnsToMenu() throws Exception {
		tap(dp(165), height - dp(45));
		assertEquals(GameState.HOW_TO_PLAY, panel.gameState);
		assertTrue(frame().contains(get("howToPlayBackground")));

		// GameActivity.onKeyDown consumes back only in HOW_TO_PLAY, switching to MAIN_MENU, so the
		// activity is not finishing.
		back();
		assertEquals(GameState.MAIN_MENU, panel.gameState);
		assertFalse(controller.get().isFinishing());
		back(); // On the main menu back leaves as usual
		assertTrue(controller.get().isFinishing());
	}

	@Test(timeout = 20000)
	public void pauseButtonsAndPauseMenu() throws Exception {
		startRound();
		// The first button of the in-game menu is the pause button, whose bitmap the frame must
		// show.
		Button pause = (Button) ((List<?>) field(get("menGame"), "buttons")).get(0);
		assertTrue(frame().contains(pause.getBitmap()));
		tap(dp(105), height - dp(25)); // Pause at the bottom left
		assertEquals(GameState.PAUSED, panel.gameState);
		assertTrue(frame().contains("PAUSED"));
		tap(width / 2 - dp(80), height / 2); // Resume
		assertEquals(GameState.PLAYING, panel.gameState);
		// 11100 ms reaches past the latest 11 second bonus delay that showBonus allows, so the
		// pair must show if the timers resumed.
		idle(11100); // The bonus timers run again
		assertEquals(true, get("showBonusButtons"));

		tap(width - dp(105), dp(25)); // Pause at the top right
		// Replay sits at the centre of the pause menu, with Resume dp(80) left of it and Menu
		// dp(80) right.
		tap(width / 2, height / 2); // Replay
		assertEquals(GameState.WAIT_FOR_PLAYERS, panel.gameState);
		startRound();
		tap(width - dp(105), dp(25));
		tap(width / 2 + dp(80), height / 2); // Menu
		assertEquals(GameState.MAIN_MENU, panel.gameState);

		// A copied Menu given one more button is expected to widen by dp(50) plus dp(30).
		Menu menu = (Menu) get("menPause"), copy = new Menu(menu);
		copy.addButton(new Button(ButtonId.MENU, pause.getBitmap(), pause.getBitmap()));
		assertEquals(menu.getWidth() + dp(50) + dp(30), copy.getWidth());
	}

	@Test(timeout = 20000)
	public void leavingWithTheScreenOffAndComingBack() throws Exception {
		startRound();
		// The broadcast reaches the ScreenReceiver registered in onCreate and sets wasScreenOn to
		// false; idle(0) lets the main looper deliver it.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		for (int i = 0; i < 10; i++) { // Each return waits for the last drawing thread to end
			MainThread old = panel.thread;
			controller.pause();
			controller.resume();
			// join gives the old thread up to a second to end, and the new frame after it shows a
			// replacement thread draws.
			old.join(1000);
			assertFalse(old.isAlive());
			waitForFrame(); // The new drawing thread runs
		}
		controller.pause(); // Leaving again before the new thread got going stops it too
		controller.resume();
		controller.pause();
		controller.resume();
		// After leaving and coming back the round is PAUSED rather than PLAYING, so the Resume
		// button is needed to continue.
		assertEquals(GameState.PAUSED, panel.gameState);
		tap(width / 2 - dp(80), height / 2); // Resume
		assertEquals(GameState.PLAYING, panel.gameState);

		controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(0);
		MainThread old = panel.thread;
		// With the screen back on, a new surface must also end the current thread within a second.
		surfaceChanged(); // The surface recreated replaces the drawing thread again
		old.join(1000);
		assertFalse(old.isAlive());
	}

	/**
	 * Both events are sent because the platform's Activity acts on back at key up, after key down
	 * started tracking it; GameActivity's own onKeyDown acts on the down event.
	 */
	private void back() {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
