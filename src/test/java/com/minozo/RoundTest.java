/*
 * Plays whole rounds through touches: the Play button, the two-thumb countdown with its sounds and
 * vibration, scoring where a blue tap adds 1 and a red tap takes 1, both players tapping in one
 * multi-touch gesture, winning past 10 or -10, and the winner menu. It also runs Timer on its own
 * against the main looper clock to count its ticks and finish calls.
 */
package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.minozo.game.GameState;
import com.minozo.game.Timer;

import java.util.List;

import org.junit.Test;

public class RoundTest extends GameTest {
	/**
	 * Pointer index 1 shifted into the action's index bits, so ACTION_POINTER_DOWN | POINTER_1
	 * means the second pointer went down.
	 */
	private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	@Test(timeout = 20000)
	public void roundFromPlayToRedWinner() throws Exception {
		float redX = dp(41), blueX = width - dp(41), y = dp(160);
		// Taps the middle of a dp(187) by dp(67) area whose right edge is dp(30) in from the right
		// and whose top is dp(95) above the bottom.
		tap(width - dp(30) - dp(187) / 2, height - dp(95) + dp(67) / 2); // Play
		assertEquals(GameState.WAIT_FOR_PLAYERS, panel.gameState);
		assertTrue(frame().contains("Place your thumbs on position!"));

		touch(0, MotionEvent.ACTION_DOWN, redX, y); // One thumb alone starts nothing
		idle(2000);
		assertEquals(GameState.WAIT_FOR_PLAYERS, panel.gameState);

		touch(0, MotionEvent.ACTION_POINTER_DOWN | POINTER_1, redX, y, blueX, y);
		Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		SoundPool sounds = (SoundPool) get("sounds");
		idle(0);
		assertEquals(GameState.READY, panel.gameState);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ready));
		// The vibrator shadow reports the last vibration's length: 100 ms at READY, then 600 ms
		// once PLAYING starts.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		idle(1000);
		assertEquals(GameState.PLAYING, panel.gameState);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.go));
		assertEquals(600, shadowOf(vibrator).getMilliseconds());
		touch(0, MotionEvent.ACTION_POINTER_UP | POINTER_1, redX, y, blueX, y); // Thumbs lifted count nothing
		touch(0, MotionEvent.ACTION_UP, redX, y);
		assertEquals(0, get("score"));
		assertTrue(frame().contains(get("playersTie")));

		// Three blue taps give 3 and the frame shows entry 2 of player1winning; five red taps then
		// give -2 and entry 1 of player2winning.
		for (int i = 0; i < 3; i++) tap(blueX, y);
		assertEquals(3, get("score"));
		assertTrue(frame().contains(((List<?>) get("player1winning")).get(2)));
		for (int i = 0; i < 5; i++) tap(redX, y);
		assertEquals(-2, get("score"));
		assertTrue(frame().contains(((List<?>) get("player2winning")).get(1)));

		touch(0, MotionEvent.ACTION_DOWN, redX, y); // Both tap in one multi-touch gesture, red lifts first
		touch(0, MotionEvent.ACTION_POINTER_DOWN | POINTER_1, redX, y, blueX, y);
		// ACTION_POINTER_UP without index bits lifts the pointer at index 0, red, for -1; blue's
		// lift then adds 1, so the score stays -2 while clickCounter counts both, 8 + 2 = 10.
		touch(0, MotionEvent.ACTION_POINTER_UP, redX, y, blueX, y);
		touch(1, MotionEvent.ACTION_UP, blueX, y); // Blue's pointer 1 is now the only one, at index 0
		assertEquals(-2, get("score"));
		assertEquals(10, get("clickCounter"));

		// Nine more red taps give -2 - 9 = -11, a red win, and 10 + 9 = 19 taps appear in the
		// result text.
		for (int i = 0; i < 9; i++) tap(redX, y);
		assertEquals(GameState.WINNER, panel.gameState);
		List<Object> drawn = frame();
		assertTrue(drawn.contains("RED PLAYER WINS!"));
		assertTrue(drawn.contains("You two taped screen 19 times!"));
		idle(20000); // The bonus timers stopped
		assertEquals(false, get("showBonusButtons"));
	}

	@Test(timeout = 20000)
	public void winnerMenuReplaysOrGoesToMenu() throws Exception {
		startRound();
		set("score", 10);
		// From 10 one blue tap gives 11, a blue win.
		tap(width - dp(41), dp(160));
		assertEquals(GameState.WINNER, panel.gameState);
		assertTrue(frame().contains("BLUE PLAYER WINS!"));

		// Replay sits dp(40) left of centre and Menu dp(40) right, both dp(70) below it.
		tap(width / 2 - dp(40), height / 2 + dp(70)); // Replay
		assertEquals(GameState.WAIT_FOR_PLAYERS, panel.gameState);
		assertEquals(0, get("score"));

		startRound();
		set("score", -10);
		tap(dp(41), dp(160));
		tap(width / 2 + dp(40), height / 2 + dp(70)); // Menu
		assertEquals(GameState.MAIN_MENU, panel.gameState);
	}

	@Test(timeout = 20000)
	public void timerTicksTillCountReachesZero() {
		int[] runs = new int[2];
		// A count of 3000 stepping by 1000 is expected to tick three times and finish once within
		// ten seconds.
		new Timer(() -> runs[0]++, () -> runs[1]++, 3000, 1000);
		idle(10000);
		assertEquals(3, runs[0]);
		assertEquals(1, runs[1]);

		new Timer(() -> runs[0]++, () -> runs[1]++, 2500, 1000); // Steps over 0, so it never finishes
		idle(10000);
		// The second timer adds three ticks, 3 to 6, while the finish count stays 1.
		assertEquals(6, runs[0]);
		assertEquals(1, runs[1]);
	}
}
