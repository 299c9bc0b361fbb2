package com.minozo.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Remembers whether the screen is on, so GamePanel knows to restart drawing after the screen was
 * switched off.
 */
public class ScreenReceiver extends BroadcastReceiver {
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
			wasScreenOn = false;
		}
		else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
			wasScreenOn = true;
		}
	}
}
