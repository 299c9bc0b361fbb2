/*
 * Shared harness for the game tests: builds GameActivity under Robolectric in a 640x360 dp
 * landscape configuration, fires the surface callbacks the panel needs, and replaces SurfaceView's
 * holder with one that hands out recording canvases. Tests then act through synthetic MotionEvents
 * on the panel, move time forward on the main looper with idle, and read or write GamePanel's
 * private fields by reflection. Holder's frame counter is what waitForFrame polls, and stopGame
 * requires the drawing thread to end within five seconds.
 */
package com.minozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minozo.game.BonusType;
import com.minozo.game.GamePanel;
import com.minozo.model.Bonus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts GameActivity in landscape, fires the surface callbacks as a device would and stops the
 * drawing thread after each test. Frames are drawn on a canvas that records what it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = GameTest.ShadowGameSurface.class)
public abstract class GameTest {
	protected ActivityController<GameActivity> controller;
	protected GamePanel panel;
	/**
	 * Display size in pixels, read once after setup.
	 */
	protected int width, height;

	@Before
	public void startGame() throws Exception {
		// setup runs create, start and resume, so onCreate has already stored the panel in
		// GameApplication before the next line.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		panel = ((GameApplication) controller.get().getApplication()).gp;
		width = panel.getResources().getDisplayMetrics().widthPixels;
		height = panel.getResources().getDisplayMetrics().heightPixels;
		// Every test starts with one frame already posted, since surfaceChanged waits for it.
		surfaceChanged();
	}

	@After
	public void stopGame() throws Exception {
		// Pausing reaches GamePanel.onActivityPause; the thread then has five seconds to end or
		// the test fails here.
		controller.pause();
		panel.thread.join(5000);
		assertFalse(panel.thread.isAlive());
	}

	/** Surface (re)created, as a device reports it; waits till the new drawing thread draws. */
	protected void surfaceChanged() throws InterruptedException {
		Holder holder = holder();
		// Each registered callback gets created and then changed, the order a device reports a new
		// surface, with the display size as the surface size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
		waitForFrame();
	}

	protected void waitForFrame() throws InterruptedException {
		// Polls every 2 ms until Holder.frames moves; it has no limit of its own, so a stalled
		// drawing thread is caught only by the test's 20 second timeout.
		long frames = holder().frames;
		while (holder().frames == frames) Thread.sleep(2);
	}

	protected Holder holder() {
		// Shadow.extract returns this panel's ShadowGameSurface, whose holder the panel got from
		// getHolder.
		return ((ShadowGameSurface) Shadow.extract(panel)).holder;
	}

	/** What one frame drew: bitmaps, texts, and "rect left top right bottom" for rectangles. */
	protected List<Object> frame() {
		// render draws one frame at once on the test thread, and last holds the canvas it posted.
		panel.render();
		return holder().last.drawn;
	}

	protected int dp(int dp) {
		return panel.dp2px(dp);
	}

	/** A touch with pointer i (id firstId + i) at xy[2i], xy[2i+1]. */
	protected void touch(int firstId, int action, float... xy) {
		// Integer division drops an odd trailing coordinate; four values make two pointers with
		// ids firstId and firstId + 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Times 0, no meta state or mouse buttons, precision 1, and device, edge flags, source and
		// flags all 0; the event goes through dispatchTouchEvent like a real touch.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	protected void tap(float x, float y) {
		touch(0, MotionEvent.ACTION_DOWN, x, y);
		touch(0, MotionEvent.ACTION_UP, x, y);
	}

	/** Both thumbs on their buttons and the countdown run till PLAYING. */
	protected void startRound() {
		panel.newGame();
		// Red's thumb at dp(41), dp(160) goes down first, then blue's at width - dp(41) joins as
		// pointer index 1, the pairing that RoundTest shows moves the game to READY.
		touch(0, MotionEvent.ACTION_DOWN, dp(41), dp(160));
		touch(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), dp(41), dp(160), width - dp(41), dp(160));
		// RoundTest shows READY turning into PLAYING after 1000 ms, so 1100 ms leaves a margin.
		idle(1100);
	}

	/** Runs till the next bonus shows (8 to 11 seconds), then makes it of the given type. */
	protected void showBonus(BonusType type) throws Exception {
		// At 7500 ms no bonus may show yet; the loop then steps 100 ms at a time up to 11100 ms
		// and stops once the pair appears, after which bonusType is overwritten to decide what a
		// grab gives.
		idle(7500);
		assertEquals(false, get("showBonusButtons"));
		for (int waited = 7500; waited < 11100 && get("showBonusButtons").equals(false); waited += 100) idle(100);
		assertEquals(true, get("showBonusButtons"));
		set("bonusType", type);
	}

	protected void tapBonus(String name) throws Exception {
		Bonus bonus = (Bonus) get(name);
		// dp(33) from the bonus's top-left corner lands inside its image; idle(0) then runs
		// whatever the grab posted to the main looper.
		tap(bonus.getX() + dp(33), bonus.getY() + dp(33));
		idle(0);
	}

	protected void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs every task due by then, which
		// is how the game's timers advance in tests; idle(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected Object get(String name) throws Exception {
		return field(panel, name);
	}

	protected static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses, so inherited
		// fields cannot be read this way.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected void set(String name, Object value) throws Exception {
		// The field is looked up on GamePanel itself and always written on the panel.
		Field field = GamePanel.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(panel, value);
	}

	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view; getHolder hands the panel this recording holder.
		 */
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Volatile because the drawing thread writes these while the test thread polls them.
		 */
		volatile long frames;
		volatile RecordingCanvas last;

		@Override
		public Canvas lockCanvas() {
			// A fresh canvas per frame, so each posted frame holds only what was drawn into it.
			return new RecordingCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			last = (RecordingCanvas) canvas;
			frames++;
		}
	}

	public static class RecordingCanvas extends Canvas {
		final List<Object> drawn = new ArrayList<>();

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			drawn.add(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Coordinates are cut to int, so tests compare whole pixels; a left of 164.7 records
			// as 164.
			drawn.add("rect " + (int) left + " " + (int) top + " " + (int) right + " " + (int) bottom);
		}
	}
}
