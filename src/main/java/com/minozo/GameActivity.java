package com.minozo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.minozo.game.GamePanel;
import com.minozo.game.GameState;
import com.minozo.game.ScreenReceiver;

/**
 * The launcher activity: shows the GamePanel and hands it the activity's life cycle.
 */
public class GameActivity extends Activity {
	private GamePanel gp;
	private ScreenReceiver screenReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gp = new GamePanel(this);
		gp.parrentActivity = this;
		((GameApplication) getApplication()).gp = gp;
		setContentView(gp);
		
		// Screen on/off can only be registered here, not in the manifest
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gp.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gp.onActivityResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(screenReceiver);
		gp.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && gp.gameState == GameState.HOW_TO_PLAY){ // Back leaves the tutorial for the main menu
			gp.gameState = GameState.MAIN_MENU;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
