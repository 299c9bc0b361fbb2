package com.minozo.game;

import android.util.Log;

public class MainThread extends Thread {

	private static final String TAG = MainThread.class.getSimpleName();
	
	private GamePanel gamePanel;
	public volatile boolean running = false;
	public volatile boolean finished = false;
	/**
	 * 50 fps gives FRAME_PERIOD = 1000 / 50 = 20 ms per frame.
	 */
	private static final int MAX_FPS = 50;   
	// maximum number of frames to be skipped	
	private static final int MAX_FRAME_SKIPS = 5;
	// the frame period
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;	
	
	public MainThread(GamePanel gamePanel) {
		this.gamePanel = gamePanel;
	}
	
	public void setRunning(boolean r) {
		running = r;
	}
	
	@Override
	public void start() {
		running = true;
		super.start();
	}
	
	public void end() {
		running = false;
	}

	/**
	 * Only stops the loop; a Java Thread cannot be started twice, so running again needs a new
	 * MainThread.
	 */
	public void restart() {
		this.setRunning(false);
	}


	@Override
	public void run() {
		long beginTime;		// the time when the cycle begun
		long timeDiff;		// the time it took for the cycle to execute
		int sleepTime;		// ms to sleep (<0 if we're behind)
		int framesSkipped;	// number of frames being skipped 
		finished = false;
		
		Log.d(TAG, "Starting game loop");

		while (running) {
			beginTime = System.currentTimeMillis();
			framesSkipped = 0;	// resetting the frames skipped
			
			/**
			 * Update game state 
			 * Render state to the screen
			 * draws the canvas on the panel
			 */
			gamePanel.update();
			gamePanel.render();

			
			// calculate how long did the cycle take
			timeDiff = System.currentTimeMillis() - beginTime;		
			// calculate sleep time
			sleepTime = (int)(FRAME_PERIOD - timeDiff);

			if (sleepTime > 0) {
				// if sleepTime > 0 we're OK
				try {
					// send the thread to sleep for a short period
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {}
			}		
			
			// Catch-up runs at most MAX_FRAME_SKIPS extra updates, each crediting one period. A 50
			// ms frame gives -30, then -10, then 10, so two extra updates.
			while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
				// we need to catch up - update without rendering
				gamePanel.update(); 
				// add frame period to check if in next frame
				sleepTime += FRAME_PERIOD;	
				framesSkipped++;
			}
		}
		// Flips only after the loop exits, so polling it shows the last render is done.
		finished = true;
		Log.d(TAG, "End of game loop");
	}
	

}
