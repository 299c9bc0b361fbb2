/*
 * Runs a countdown on the Handler queue of the thread that builds the Timer. countRutine posts the
 * tick runnable while count is positive and the finish runnable when count is exactly zero. Each
 * run subtracts step and reschedules itself step milliseconds later. For example, count 3000 and
 * step 1000 give ticks at 3000, 2000 and 1000, then finish. With count 2500 and step 1000, count
 * goes 1500, 500, -500 and never hits zero, so finish never runs.
 */
package com.minozo.game;

import android.os.Handler;

public class Timer {
	private Handler handler = new Handler();
	private Handler tickHandler = new Handler();
	private Handler finishHandler = new Handler();
	private Runnable runnableTick;
	private Runnable runnableFinish;
	private int count;
	private int step;

	public Timer() {

	}

	public Timer(Runnable runnableTick, Runnable runnableFinish, int count,
			int step) {
		this.runnableTick = runnableTick;
		this.runnableFinish = runnableFinish;
		this.count = count;
		this.step = step;
		// Posting here starts the countdown as soon as the Timer is constructed.
		handler.post(countRutine);
	}

	public void start() {
		handler.post(countRutine);
	}

	public void stop() {
		handler.removeCallbacks(countRutine);
	}

	/**
	 * Removing the pending callback leaves count untouched, so resume continues from the same
	 * remaining value.
	 */
	public void pause() {
		handler.removeCallbacks(countRutine);
	}

	public void resume() {
		handler.post(countRutine);
	}

	private Runnable countRutine = new Runnable() {
		public void run() {
			if (count == 0) {
				if (runnableFinish != null)
					finishHandler.post(runnableFinish);
			} else if (count > 0) {
				if (runnableTick != null)
					tickHandler.post(runnableTick);
			}
			if (count > 0)
				handler.postDelayed(countRutine, step); // here u can decrease
														// time step*2 for
														// example
			count -= step;
		}
	};
}
