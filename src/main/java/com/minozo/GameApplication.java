package com.minozo;

import android.app.Application;

import com.minozo.game.GamePanel;

/**
 * Process-wide holder for the sound and bonus flags and the current game panel.
 */
public class GameApplication extends Application {
	public boolean soundEnabled;
	public boolean bonusEnabled;
	public GamePanel gp;
	
	@Override
    public void onCreate() {

        super.onCreate();
        //when application is created, sound & bonus are enabled
        soundEnabled = true;
        bonusEnabled = true;
	}
}
