/*
 * Drives bonuses through a running round: a shown pair moves in step and hides when nobody grabs
 * it, a grab adds its points, X2 and INVERT change what taps count for three seconds, and
 * Bonus.update turns at the screen edges. Each round test first reaches PLAYING with startRound,
 * then showBonus waits out the 8 to 11 second delay and forces the bonus type, so the order
 * startRound, showBonus, tapBonus matters.
 */
package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.minozo.game.BonusType;
import com.minozo.game.GameState;
import com.minozo.model.Bonus;
import com.minozo.model.components.Speed;

import java.util.List;

import org.junit.Test;

public class BonusTest extends GameTest {
	@Test(timeout = 20000)
	public void bonusShowsMovesHidesAndAGrabGivesItsPoints() throws Exception {
		startRound();
		showBonus(BonusType.PLUS5);
		Bonus red = (Bonus) get("btnRedBonus"), blue = (Bonus) get("btnBlueBonus");
		assertTrue(frame().contains(red.getBitmap()));
		int y = blue.getY();
		// Waits up to 50 drawn frames for the drawing thread to move the blue copy, and stops as
		// soon as its y changes.
		for (int i = 0; i < 50 && blue.getY() == y; i++) waitForFrame();
		assertNotEquals(y, blue.getY()); // The drawing thread moves both copies together
		assertEquals(red.getY(), blue.getY());
		idle(5000); // Unclaimed, both hide
		assertEquals(false, get("showBonusButtons"));

		showBonus(BonusType.PLUS3);
		set("score", 9);
		// Score 9 plus the PLUS3 grab gives 12, which the test expects to end the round as a win.
		tapBonus("btnBlueBonus");
		assertEquals(false, get("showBonusButtons"));
		assertEquals(12, get("score"));
		assertEquals(GameState.WINNER, panel.gameState);
		assertTrue(shadowOf((SoundPool) get("sounds")).wasResourcePlayed(R.raw.bonus));
	}

	@Test(timeout = 20000)
	public void x2AndInvertChangeWhatATapCountsForThreeSeconds() throws Exception {
		float redX = dp(41), blueX = width - dp(41), y = dp(160);
		String redBar = "rect " + dp(82) + " ", blueBar = "rect " + (width - dp(87)) + " 0 ";
		startRound();
		showBonus(BonusType.X2);
		tapBonus("btnRedBonus");
		tap(redX, y);
		tap(blueX, y);
		// Red grabbed X2, so red's tap counts -2 and blue's +1: 0 - 2 + 1 = -1.
		assertEquals(-1, get("score"));
		List<Object> drawn = frame();
		assertTrue(drawn.contains(get("bonusX2Mode")));
		assertTrue(drawn.toString().contains(redBar));
		assertFalse(drawn.toString().contains(blueBar));
		idle(3000);
		tap(redX, y);
		assertEquals(-2, get("score"));

		idle(2000); // The X2 bonus's show time has ended too, which schedules the next bonus
		showBonus(BonusType.INVERT);
		tapBonus("btnBlueBonus");
		tap(redX, y);
		tap(redX, y);
		tap(blueX, y);
		// INVERT flips both players' taps: from -2, two red taps add 1 each and the blue tap takes
		// 1, giving -1.
		assertEquals(-1, get("score"));
		drawn = frame();
		assertTrue(drawn.contains(get("bonusInvertMode")));
		assertTrue(drawn.toString().contains(redBar));
		assertTrue(drawn.toString().contains(blueBar));
		idle(3000);
		tap(redX, y);
		assertEquals(-2, get("score"));
	}

	@Test(timeout = 20000)
	public void bonusTurnsBackAtTheTopAndBottomEdges() throws Exception {
		// A copy of the first listed bonus at y 1, moving up 1 pixel a frame; with x speed 0 only
		// y changes.
		Bonus bonus = new Bonus((Bonus) ((List<?>) get("bonusList")).get(0), 0, 1, new Speed(0, 1, -1));
		bonus.update(width, height);
		bonus.update(width, height);
		assertEquals(1, bonus.getY()); // Up to 0, then back down
		bonus.moveTo(0, height - bonus.getHeight() - 1);
		bonus.update(width, height);
		bonus.update(width, height);
		// From height - h - 1 moving down, the first update reaches height - h; the second sees y
		// + h == height, turns up and steps back.
		assertEquals(height - bonus.getHeight() - 1, bonus.getY());
		bonus.moveTo(0, height - 1); // Shown below the bottom edge, it comes up into view
		bonus.update(width, height);
		bonus.update(width, height);
		// Direction is already up here, so no turn happens although y + h is past the bottom; two
		// steps give height - 3.
		assertEquals(height - 3, bonus.getY());
	}
}
