package com.minozo.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minozo.GameApplication;
import com.minozo.R;
import com.minozo.bitmap.BitmapFunctions;
import com.minozo.menu.Button;
import com.minozo.menu.ButtonId;
import com.minozo.menu.Menu;
import com.minozo.menu.MenuOrientation;
import com.minozo.menu.ToggleButton;
import com.minozo.model.Bonus;
import com.minozo.model.components.Speed;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Single view that runs the whole game: it holds the state machine, turns touches into score
 * changes and draws every screen. The score is one signed number: each blue tap adds and each red
 * tap subtracts, so a positive score means blue is ahead and a negative one means red is ahead.
 */
public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = GamePanel.class.getSimpleName();

	private final int SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels; // Screen width in pixels
	private final int SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels; // Screen height in pixels
	private final float DENSITY = getResources().getDisplayMetrics().density; // Used to calculate screen density in any Android model
	private final float SCALED_DENSITY = getResources().getDisplayMetrics().scaledDensity; // Used to calculate screen scaled density in any Android model
	public boolean sleep = false; // Tells if application went into background
	
	/**
	 * Also the number of arm images per side, so drawables a1..a11 and b1..b11 must exist. A score
	 * magnitude above this has no image.
	 */
	private static final int CLICKS_TO_WIN = 11; // Score (in either direction) needed to win
	private static final int BONUS_MIN_WAIT_TIME = 8; // Minimum number of 'seconds' to wait between showing bonuses while playing
	private static final int BONUS_MAX_WAIT_TIME = 12; // Maximum number of 'seconds' to wait between showing bonuses while playing
	private static final int BONUS_SHOW_TIME = 5; // Number of 'seconds' that determines how long bonuses will be shown
	
	public Activity parrentActivity;
	private int score, clickCounter, armsX;
	private boolean showBonusButtons;
	public GameState gameState;
	
	private int readyState; // Variable used for ready/go count down, helpful in drawing
	Timer startGameTimer = new Timer(); // Count down timer that leads to game start (PLAYING state)
	/**
	 * Started after newGame() sets readyState to 3. The first tick shows READY and the second
	 * starts PLAYING. Later ticks only push readyState to 0 and below, which stops the GO overlay
	 * from being drawn.
	 */
	private Runnable gameCountDown = new Runnable() { // Runnable that is started by count down timer
		@Override
		public void run() {
			readyState--; // 2 - really close to ready, 1 - really close to go
			if(readyState == 2){ // Ready
				gameState = GameState.READY;
				if(app.soundEnabled) sounds.play(sndReady, 1, 1, 1, 0, 1);
				vibrator.vibrate(100); // Vibrate (for 0.1 second). Parameter is time of vibration in milliseconds
			} else if(readyState == 1){ // Go/Tap!
				gameState = GameState.PLAYING;
				if(app.soundEnabled) sounds.play(sndGo, 1, 1, 1, 0, 1);
				vibrator.vibrate(600); // Vibrate (for 0.6 second). Parameter is time of vibration in milliseconds
				// nextInt(12 - 8) yields 0..3, so a bonus appears after 8 to 11 seconds.
				// BONUS_MAX_WAIT_TIME itself is never picked.
				if(app.bonusEnabled) showBonusTimer = new Timer(null, showBonus, (rnd.nextInt(BONUS_MAX_WAIT_TIME - BONUS_MIN_WAIT_TIME) + BONUS_MIN_WAIT_TIME) * 1000, 1000); // Start timer that shows bonuses after random seconds between BONUS_MIN_WAIT_TIME and BONUS_MAX_WAIT_TIME
			}
		}
	};
	/**
	 * Starts as an empty Timer so that stop(), pause() and resume() have an object to act on
	 * before the first bonus is scheduled. The same holds for hideBonusTimer and bonusEndTimer.
	 */
	Timer showBonusTimer = new Timer(); // Timer that is used to send a start signal to runnable (showBonus)
	private Runnable showBonus = new Runnable() {
		@Override
		public void run() {
			// One index picks both the image from bonusList and the type from BonusType.values(),
			// so bonusList must stay in the order of the BonusType declaration.
			int bonusIndex = rnd.nextInt(bonusList.size()); // Decide which bonus
			// nextInt needs a positive bound, so the screen must be taller than the blue bonus
			// currently held.
			int bonusY = rnd.nextInt(SCREEN_HEIGHT - btnBlueBonus.getHeight()); // Decide what will be the Y position of new bonuses
			// (-1)^0 or (-1)^1, i.e. +1 or -1.
			int bonusYDirection = (int)Math.pow(-1, rnd.nextInt(2)); // Decide what will be the Y direction of new bonuses (+1 or -1)
			bonusType = BonusType.values()[bonusIndex]; // Save bonus type to know what should happen when a bonus is pressed
			// Both copies share type, Y and direction, so the two players see the same bonus at
			// the same height. The X values place each copy in the shaded lane that render()
			// draws.
			btnRedBonus = new Bonus(bonusList.get(bonusIndex), SCREEN_WIDTH - dp2px(200), bonusY, new Speed(0, 1, bonusYDirection)); // Create a new Bonus with appropriate Y position and direction for red player
			btnBlueBonus = new Bonus(bonusList.get(bonusIndex), dp2px(133), bonusY, new Speed(0, 1, bonusYDirection)); // Create a new Bonus with appropriate Y position and direction for blue player
			showBonusButtons = true; // Show the bonus buttons
			vibrator.vibrate(100); // Vibrate (for 0.1 second). Parameter is time of vibration in milliseconds
			hideBonusTimer = new Timer(null, hideBonus, BONUS_SHOW_TIME * 1000, 1000); // Start timer that hides bonuses after 'x' seconds
		}
	};
	Timer hideBonusTimer = new Timer(); // Timer that is used to send a start signal to runnable (hideBonus)
	/**
	 * Runs when the show time expires and is also posted when a player claims a bonus. It
	 * schedules the next bonus only if no timed bonus is running. For X2 and INVERT, bonusTick
	 * does that once the bonus ends.
	 */
	private Runnable hideBonus = new Runnable() {
		@Override
		public void run() {
			showBonusButtons = false;
			if(bonusUserId == -1){ // If none of players pressed bonus button
				showBonusTimer.stop();
				showBonusTimer = new Timer(null, showBonus, (rnd.nextInt(BONUS_MAX_WAIT_TIME - BONUS_MIN_WAIT_TIME) + BONUS_MIN_WAIT_TIME) * 1000, 1000); // Start timer that shows bonuses after random seconds between BONUS_MIN_WAIT_TIME and BONUS_MAX_WAIT_TIME
			}
		}
	};
	private BonusType bonusType;
	private int bonusUserId, bonusLength;
	Timer bonusEndTimer = new Timer(); // Timer that is used to send a start signal to runnable (bonusTick)
	/**
	 * Counts bonusLength down to 0. At 0 it clears the holder and schedules the next bonus.
	 * render() also reads bonusLength for the shrinking bar.
	 */
	private Runnable bonusTick = new Runnable() {
		@Override
		public void run() {
			bonusLength--;
			if(bonusLength == 0){
				bonusUserId = -1;
				showBonusTimer = new Timer(null, showBonus, (rnd.nextInt(BONUS_MAX_WAIT_TIME - BONUS_MIN_WAIT_TIME) + BONUS_MIN_WAIT_TIME) * 1000, 1000); // Start timer that shows bonuses after random seconds between BONUS_MIN_WAIT_TIME and BONUS_MAX_WAIT_TIME
			}
		}
	};
	/**
	 * 100 ticks at 30 ms make the 3000 ms bonus. render() maps bonusLength 100..0 onto the full
	 * screen height down to 0.
	 */
	private void initializeBonusEndCountDown(){
		bonusLength = 100;
		bonusEndTimer = new Timer(bonusTick, null, 3000, 30); // Bonus lasts 3 seconds - "bonusTick" runs every 30 milliseconds and lowers the remaining length
	}
	
	private List<Bitmap> player1winning, player2winning;
	private Bitmap playersReady, playersGo, playersTie, gameBackground, mainMenuBackground, howToPlayBackground;
	
	private Button btnRedPlayer, btnBluePlayer, btnPlay, btnHowToPlay;
	private Menu menGame, menPause, menWinner;
	
	private Vibrator vibrator;
	
	private Bonus btnRedBonus, btnBlueBonus;
	private List<Bonus> bonusList;
	private Bitmap bonusInvertMode, bonusX2Mode;
	
	private ToggleButton tbtSoundOnOff, tbtBonusOnOff;
	
	private GameApplication app;
	private Random rnd;
	private Handler handler;
	Typeface tpfFont;
	Paint fontPaint;
	Paint bitmapPaint;
	
	public MainThread thread; // Main thread that handles drawing on SurfaceView
	private static SoundPool sounds; // Sound pool that is used for playing sounds
	private static MediaPlayer music;
	private int sndReady, sndGo, sndBonus;
	
	public GamePanel(Context context) {
		super(context);
		getHolder().addCallback(this);
		
		app = (GameApplication)((Activity)context).getApplication();
		rnd = new Random();
		handler = new Handler();
		vibrator = (Vibrator) ((Activity)context).getSystemService(Context.VIBRATOR_SERVICE);
		gameState = GameState.MAIN_MENU;
		
		player1winning = new ArrayList<Bitmap>();
		player2winning = new ArrayList<Bitmap>();
		playersTie = BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.m), SCREEN_WIDTH - dp2px(144), SCREEN_HEIGHT, true);
		playersReady = BitmapFactory.decodeResource(getResources(), R.drawable.ready);
		playersGo = BitmapFactory.decodeResource(getResources(), R.drawable.go);
		
		// Entry i of player1winning is drawn for score i+1, and entry i of player2winning for
		// score -(i+1).
		for (int a = 1; a <= CLICKS_TO_WIN; a++){
			player1winning.add(BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(),
																				getResources().getIdentifier("b" + a, "drawable", getContext().getPackageName())),
																				SCREEN_WIDTH - dp2px(144),
																				SCREEN_HEIGHT,
																				true));
			player2winning.add(BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(),
																				getResources().getIdentifier("a" + a, "drawable", getContext().getPackageName())),
																				SCREEN_WIDTH - dp2px(144),
																				SCREEN_HEIGHT,
																				true));
		}
		Runtime.getRuntime().gc(); // Lets call GC to clean memory after the images are loaded
		
		gameBackground = BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_game), SCREEN_WIDTH, SCREEN_HEIGHT, true);
		mainMenuBackground = BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_mainmenu), SCREEN_WIDTH, SCREEN_HEIGHT, true);
		howToPlayBackground = BitmapFunctions.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_howtoplay), SCREEN_WIDTH, SCREEN_HEIGHT, true);
		
		btnRedPlayer = new Button(ButtonId.PLAY, BitmapFactory.decodeResource(getResources(), R.drawable.red), BitmapFactory.decodeResource(getResources(), R.drawable.red2), 0, 0, dp2px(82), dp2px(320));
		btnBluePlayer = new Button(ButtonId.PLAY, BitmapFactory.decodeResource(getResources(), R.drawable.blue), BitmapFactory.decodeResource(getResources(), R.drawable.blue2), SCREEN_WIDTH - dp2px(82), 0, dp2px(82), dp2px(320));
		
		btnRedBonus = new Bonus();
		btnBlueBonus = new Bonus();
		
		bonusList = new ArrayList<Bonus>();
		bonusList.add(new Bonus(BonusType.INVERT, BitmapFactory.decodeResource(getResources(), R.drawable.bonus_invert), BitmapFactory.decodeResource(getResources(), R.drawable.bonus_invert), dp2px(66), dp2px(66)));
		bonusList.add(new Bonus(BonusType.PLUS3, BitmapFactory.decodeResource(getResources(), R.drawable.bonus_plus3), BitmapFactory.decodeResource(getResources(), R.drawable.bonus_plus3), dp2px(66), dp2px(66)));
		bonusList.add(new Bonus(BonusType.PLUS5, BitmapFactory.decodeResource(getResources(), R.drawable.bonus_plus5), BitmapFactory.decodeResource(getResources(), R.drawable.bonus_plus5), dp2px(66), dp2px(66)));
		bonusList.add(new Bonus(BonusType.X2, BitmapFactory.decodeResource(getResources(), R.drawable.bonus_x2), BitmapFactory.decodeResource(getResources(), R.drawable.bonus_x2), dp2px(66), dp2px(66)));
		
		bonusInvertMode = BitmapFactory.decodeResource(getResources(), R.drawable.bonus_invert_mode);
		bonusX2Mode = BitmapFactory.decodeResource(getResources(), R.drawable.bonus_x2_mode);
		
		tbtSoundOnOff = new ToggleButton(ButtonId.TOGGLE_SOUND, app.soundEnabled, BitmapFactory.decodeResource(getResources(), R.drawable.sound_on), BitmapFactory.decodeResource(getResources(), R.drawable.sound_off), dp2px(20), SCREEN_HEIGHT - dp2px(70), dp2px(50), dp2px(50));
		tbtBonusOnOff  = new ToggleButton(ButtonId.TOGGLE_SOUND, app.bonusEnabled, BitmapFactory.decodeResource(getResources(), R.drawable.bonus_on), BitmapFactory.decodeResource(getResources(), R.drawable.bonus_off), dp2px(80), SCREEN_HEIGHT - dp2px(70), dp2px(50), dp2px(50));
		btnPlay = new Button(ButtonId.PLAY, BitmapFactory.decodeResource(getResources(), R.drawable.play), BitmapFactory.decodeResource(getResources(), R.drawable.play), SCREEN_WIDTH - dp2px(217), SCREEN_HEIGHT - dp2px(95), dp2px(187), dp2px(67));
		btnHowToPlay = new Button(ButtonId.HOW_TO_PLAY, BitmapFactory.decodeResource(getResources(), R.drawable.howtoplay), BitmapFactory.decodeResource(getResources(), R.drawable.howtoplay), dp2px(140), SCREEN_HEIGHT - dp2px(70), dp2px(50), dp2px(50));
		
		menGame = new Menu(0, 0, dp2px(50), dp2px(50), dp2px(30), MenuOrientation.LANDSCAPE); // Create a Menu object (static menu) that is designed to be in game view
		menGame.addIndependentButton(new Button(ButtonId.PAUSE, BitmapFactory.decodeResource(getResources(), R.drawable.pause), BitmapFactory.decodeResource(getResources(), R.drawable.pause), dp2px(80), SCREEN_HEIGHT - dp2px(50), dp2px(50), dp2px(50))); // Pause button for blue (down) player
		menGame.addIndependentButton(new Button(ButtonId.PAUSE, BitmapFactory.decodeResource(getResources(), R.drawable.pause), BitmapFactory.decodeResource(getResources(), R.drawable.pause), SCREEN_WIDTH - dp2px(80) - dp2px(50), 0, dp2px(50), dp2px(50))); // Pause button for red (up) player
		
		menPause = new Menu(0, 0, dp2px(50), dp2px(50), dp2px(30), MenuOrientation.LANDSCAPE); // Create a Menu object (static menu) that is designed to be in pause screen
		menPause.addButton(new Button(ButtonId.RESUME, BitmapFactory.decodeResource(getResources(), R.drawable.resume), BitmapFactory.decodeResource(getResources(), R.drawable.resume)));
		menPause.addButton(new Button(ButtonId.REPLAY, BitmapFactory.decodeResource(getResources(), R.drawable.replay), BitmapFactory.decodeResource(getResources(), R.drawable.replay)));
		menPause.addButton(new Button(ButtonId.MENU, BitmapFactory.decodeResource(getResources(), R.drawable.menu), BitmapFactory.decodeResource(getResources(), R.drawable.menu)));
		menPause.alignMenu(SCREEN_WIDTH, SCREEN_HEIGHT);
		
		menWinner = new Menu(0, 0, dp2px(50), dp2px(50), dp2px(30), MenuOrientation.LANDSCAPE); // Create a Menu object (static menu) that is designed to do be in winner menu
		menWinner.addButton(new Button(ButtonId.REPLAY, BitmapFactory.decodeResource(getResources(), R.drawable.replay), BitmapFactory.decodeResource(getResources(), R.drawable.replay)));
		menWinner.addButton(new Button(ButtonId.MENU, BitmapFactory.decodeResource(getResources(), R.drawable.menu), BitmapFactory.decodeResource(getResources(), R.drawable.menu)));
		menWinner.alignMenu(SCREEN_WIDTH, SCREEN_HEIGHT);
		menWinner.setY(menWinner.getY() + dp2px(70));
		
		tpfFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Krungthep.ttf");
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		fontPaint = new Paint();
		fontPaint.setTypeface(tpfFont);
		fontPaint.setAntiAlias(true);
		sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // Up to 5 simultaneous streams on the music stream
		
		sndReady = sounds.load(context, R.raw.ready, 1);
		sndGo = sounds.load(context, R.raw.go, 1);
		sndBonus = sounds.load(context, R.raw.bonus, 1);
		
		Runtime.getRuntime().gc(); // Lets call GC to clean memory after the images are loaded
		
		// Centres the arm image, which is SCREEN_WIDTH - 144 dp wide, leaving about 72 dp on each
		// side. For example, at width 1280 and density 2: 640 - 992/2 = 144 px.
		armsX = (SCREEN_WIDTH / 2) - ((SCREEN_WIDTH - dp2px(144)) / 2); // Calculate position where arms should touch
	}
	
	public int dp2px(int dp){ // Converts DP value to pixels
		// Truncates toward zero. For example, 133 dp at density 1.5 is 199.5, which becomes 199
		// px.
		return (int) (dp * DENSITY);
	}
	
	public int dp2pxFont(int dp){ // Converts DP value to scaled pixels
		return (int) (dp * SCALED_DENSITY);
	}
	
	public void newGame(){
		score = 0;
		clickCounter = 0;
		showBonusButtons = false;
		readyState = 3; // Start count down from 3 - First shows READY, then GO!. Count down lowers it to 2 (READY) and then to 1 (GO!, set to PLAYING).
		// -1 means nobody holds a bonus, 0 means INVERT is active for both players, 1 means red
		// holds X2, and 2 means blue holds X2.
		bonusUserId = -1;
		bonusLength = 0;
		// A round left while paused keeps its paused bonus timers, so fresh ones stop the next
		// resume from waking them.
		showBonusTimer = new Timer();
		hideBonusTimer = new Timer();
		bonusEndTimer = new Timer();
		gameState = GameState.WAIT_FOR_PLAYERS;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gameState == GameState.PLAYING){
			if(menGame.handleTouchEvent(event) == ButtonId.PAUSE) togglePaused(); // Check if a player clicked his "Pause" button
			if(showBonusButtons){
				// The else-if lets only one player claim a bonus per touch event, and red is
				// checked first. Red's PLUS bonuses subtract because red wins toward negative
				// scores.
				if(btnRedBonus.handleMultiTouchEvent(event)){ // Check if red player just pressed the bonus
					bonusUserId = -1; // Reset this variable at first
					if(bonusType == BonusType.PLUS3){
						score -= 3;
					}
					else if(bonusType == BonusType.PLUS5){
						score -= 5;
					}
					else if(bonusType == BonusType.X2){
						initializeBonusEndCountDown();
						bonusUserId = 1;
					}
					else if(bonusType == BonusType.INVERT){
						initializeBonusEndCountDown();
						// INVERT is stored as 0 whoever claims it, since it affects both players.
						bonusUserId = 0;
					}
					// bonusUserId must already be set when hideBonus runs, because it decides
					// whether hideBonus schedules the next bonus or leaves that to bonusTick.
					handler.post(hideBonus); // Hide both bonuses
					if(app.soundEnabled) sounds.play(sndBonus, 1, 1, 1, 0, 1); // Play "bonus" sound
				}
				else if(btnBlueBonus.handleMultiTouchEvent(event)){ // Check if blue player just pressed the bonus
					bonusUserId = -1;
					if(bonusType == BonusType.PLUS3){
						score += 3;
					}
					else if(bonusType == BonusType.PLUS5){
						score += 5;
					}
					else if(bonusType == BonusType.X2){
						initializeBonusEndCountDown();
						bonusUserId = 2;
					}
					else if(bonusType == BonusType.INVERT){
						initializeBonusEndCountDown();
						bonusUserId = 0;
					}
					handler.post(hideBonus); // Hide both bonuses
					if(app.soundEnabled) sounds.play(sndBonus, 1, 1, 1, 0, 1); // Play "bonus" sound
					vibrator.vibrate(600); // Vibrate (for 0.6 second). Parameter is time of vibration in milliseconds
				}
			}
			// Handle screen clicks
			int rClick = -1, bClick = 1;
			// Under INVERT each tap moves the score toward the tapper's opponent. Under X2 only
			// the holder's taps count double.
			if(bonusType == BonusType.INVERT && bonusUserId != -1){
				rClick = 1;
				bClick = -1;
			}
			else if(bonusType == BonusType.X2){
				if(bonusUserId == 1){
					rClick = -2;
				}
				else if(bonusUserId == 2){
					bClick = 2;
				}
			}
			
			// Not an else-if, because one multi-touch event may carry taps from both players.
			if(btnRedPlayer.handleMultiTouchEvent(event)){
				score += rClick;
				clickCounter++;
			}
			if(btnBluePlayer.handleMultiTouchEvent(event)){
				score += bClick;
				clickCounter++;
			}
			
			// Check if any player reached the maximum score
			if(Math.abs(score) >= CLICKS_TO_WIN){ // Score reached CLICKS_TO_WIN in either direction
				// Bonuses can overshoot, e.g. 9 + 5 = 14, which is why the test above uses >=
				// rather than equality.
				gameState = GameState.WINNER;
				// Clearing touch state keeps a finger still held from counting at the start of the
				// next round.
				btnRedPlayer.setTouched(false); // Release buttons
				btnBluePlayer.setTouched(false);
				showBonusTimer.stop(); // Stop bonus timers
				hideBonusTimer.stop();
				bonusEndTimer.stop();
			}
		}
		else if(gameState == GameState.WAIT_FOR_PLAYERS){
			btnRedPlayer.handleMultiTouchEvent(event);
			btnBluePlayer.handleMultiTouchEvent(event);
			if(btnRedPlayer.isTouched() && btnBluePlayer.isTouched()){ // When both players have fingers on right places, start count down
				startGameTimer = new Timer(gameCountDown, null, 3000, 1000); // Count down timer that runs every second
				btnRedPlayer.setTouched(false); // Release buttons that were previously pressed
				btnBluePlayer.setTouched(false);
			}
		}
		else if(gameState == GameState.PAUSED){
			ButtonId bId = menPause.handleTouchEvent(event);
			if(bId == ButtonId.MENU){ // Check if user clicked the "Menu" button
				gameState = GameState.MAIN_MENU;
			}
			else if(bId == ButtonId.RESUME){ // Check if user clicked the "Resume" button
				togglePaused();
			}
			else if(bId == ButtonId.REPLAY){ // Check if user clicked the "Play Again" button
				newGame();
			}
		}
		else if(gameState == GameState.WINNER){
			ButtonId bId = menWinner.handleTouchEvent(event);
			if(bId == ButtonId.REPLAY){ // Check if user clicked the "Play Again" button
				gameState = GameState.PLAYING;
				newGame();
			}
			else if(bId == ButtonId.MENU){ // Check if user clicked the "Menu" button
				gameState = GameState.MAIN_MENU;
			}
		}
		else if(gameState == GameState.MAIN_MENU){
			if(btnPlay.handleTouchEvent(event) != null){ // Check if user clicked the "Play" button
				newGame();
			}
			else if(tbtSoundOnOff.handleTouchEvent(event) != null){ // Check if user toggled the "Sound" button
				app.soundEnabled = app.soundEnabled ? false : true; // Turn on/off sound (according to the new setting)
				tbtSoundOnOff.setValue(app.soundEnabled); // Update the toggle button with new value
			}
			else if(tbtBonusOnOff.handleTouchEvent(event) != null){ // Check if user toggled the "Bonus" (bonuses) button
				app.bonusEnabled = app.bonusEnabled ? false : true; // Turn on/off bonuses (according to the new setting)
				tbtBonusOnOff.setValue(app.bonusEnabled); // Update the toggle button with new value
				// removeCallbacks drops only runs queued on this Handler, such as a hideBonus
				// posted when a bonus is claimed.
				if(!app.bonusEnabled){ // Turn off all bonus timing (used for bonus creation)
					handler.removeCallbacks(showBonus);
					handler.removeCallbacks(hideBonus);
				}
			}
			else if(btnHowToPlay.handleTouchEvent(event) != null){ // Check if user toggled the "HowToPlay" (tutorial) button
				gameState = GameState.HOW_TO_PLAY;
			}
		}
		
		return true;
	}
	
	public synchronized void render(){ // Draws everything on screen. You better be fast here!
		Canvas canvas = null;
		try {
			// lockCanvas returns null while the surface is not ready. drawColor then throws and
			// the frame is skipped through the catch below.
			canvas = this.getHolder().lockCanvas(); // Lock canvas pixels from editing, since we're drawing on it
			synchronized (getHolder()) {
				canvas.drawColor(Color.BLACK); // Clear previous canvas by overwriting it with black color
				
				if(gameState == GameState.PLAYING ||
					gameState == GameState.PAUSED ||
					gameState == GameState.READY ||
					gameState == GameState.WAIT_FOR_PLAYERS){ // Both players and score are therefor drawn only here!
					fontPaint.setTextSize(30);
					String status = String.valueOf(score);
					canvas.drawText(status, canvas.getWidth() / 2 - fontPaint.measureText(status) / 2, dp2px(40), fontPaint);
					if(score > 0){
						// Index score - 1 is valid only while score is 1..CLICKS_TO_WIN.
						canvas.drawBitmap(player1winning.get(score - 1), armsX, 0, bitmapPaint); // Draw the winning point
					}
					else if(score < 0){
						canvas.drawBitmap(player2winning.get((score * -1) - 1), armsX, 0, bitmapPaint); // Draw the winning point
					}
					else {
						canvas.drawBitmap(playersTie, armsX, 0, bitmapPaint); // Draw the tie!
					}
					if(app.bonusEnabled){
						// For example, height 720 and bonusLength 40 give 7.2 × 40 = 288 px.
						int percent = (int) Math.round(((double)SCREEN_HEIGHT / 100) * bonusLength); // Remaining bonus length as part of screen height
						Paint bpaint = new Paint();
						bpaint.setColor(Color.BLACK);
						bpaint.setAlpha(50);
						
						// The left bar sits beside the red button and shows for red's X2 or for
						// INVERT. The right bar is the blue counterpart.
						if(bonusUserId == 1 || bonusUserId == 0){
							canvas.drawRect(dp2px(82), SCREEN_HEIGHT - percent, dp2px(87), SCREEN_HEIGHT, bpaint);
						}
						if(bonusUserId == 2 || bonusUserId == 0){
							canvas.drawRect(SCREEN_WIDTH - dp2px(87), 0, SCREEN_WIDTH - dp2px(82), percent, bpaint);
						}
						// bonusType keeps the last shown type, so the bonusLength > 0 test limits
						// the overlay to the time a timed bonus runs.
						if(bonusLength > 0 && bonusType == BonusType.X2){
							canvas.drawBitmap(bonusX2Mode,
													canvas.getWidth() / 2 - bonusX2Mode.getWidth() / 2,
													canvas.getHeight() / 2 - bonusX2Mode.getHeight() / 2,
													bitmapPaint);
						}
						else if(bonusLength > 0 && bonusType == BonusType.INVERT){
							canvas.drawBitmap(bonusInvertMode,
													canvas.getWidth() / 2 - bonusInvertMode.getWidth() / 2,
													canvas.getHeight() / 2 - bonusInvertMode.getHeight() / 2,
													bitmapPaint);
						}
					}
					btnRedPlayer.draw(canvas); // Draw red button (player / arm)
					btnBluePlayer.draw(canvas); // Draw blue button (player / arm)
				}
				
				if(gameState == GameState.PLAYING){ // If playing, draw bonuses and the pause buttons
					menGame.draw(canvas);
					if(showBonusButtons){
						Paint bpaint = new Paint();
						bpaint.setColor(Color.BLUE);
						bpaint.setAlpha(80);
						// These shaded lanes match the X positions where showBonus places each
						// bonus.
						canvas.drawRect(dp2px(133),
												0,
												dp2px(200),
												SCREEN_HEIGHT,
												bpaint);
						bpaint.setColor(Color.RED);
						bpaint.setAlpha(80);
						canvas.drawRect(SCREEN_WIDTH - dp2px(200),
												0,
												SCREEN_WIDTH - dp2px(134),
												SCREEN_HEIGHT,
												bpaint);
						btnRedBonus.draw(canvas); // Draw bonus for red player
						btnBlueBonus.draw(canvas); // Draw bonus for blue player
					}
				}
				else if(gameState == GameState.WAIT_FOR_PLAYERS){
					String str = "Place your thumbs on position!";
					fontPaint.setColor(Color.BLACK);
					fontPaint.setTextSize(dp2pxFont(15));
					canvas.drawText(str, canvas.getWidth() / 2 - fontPaint.measureText(str) / 2, dp2px(80), fontPaint);
				}
				else if(gameState == GameState.PAUSED){
					Paint bpaint = new Paint();
					bpaint.setColor(Color.WHITE);
					bpaint.setAlpha(190);
					canvas.drawRect(menPause.getX() - dp2px(30), 0, menPause.getX() + menPause.getWidth() + dp2px(30), canvas.getHeight(), bpaint); // Draw a box behind the pause menu
					String str = "PAUSED";
					fontPaint.setColor(Color.BLACK);
					fontPaint.setTextSize(dp2pxFont(15));
					canvas.drawText(str, canvas.getWidth() / 2 - fontPaint.measureText(str) / 2, dp2px(80), fontPaint);
					menPause.draw(canvas); // Draw pause menu
				}
				else if(gameState == GameState.WINNER){
					canvas.drawBitmap(gameBackground, 0, 0, new Paint());
					menWinner.draw(canvas);
					fontPaint.setTextSize(dp2px(40));
					String str;
					// Winning needs |score| >= CLICKS_TO_WIN, so any score below it here is a red
					// win.
					if(score >= CLICKS_TO_WIN){
						str = "BLUE PLAYER WINS!";
						fontPaint.setColor(Color.rgb(15, 125, 195));
					}
					else {
						str = "RED PLAYER WINS!";
						fontPaint.setColor(Color.rgb(255, 80, 40));
					}
					
					canvas.drawText(str, canvas.getWidth() / 2 - fontPaint.measureText(str) / 2, dp2px(110), fontPaint);
					str = "You two taped screen " + clickCounter + " times!";
					fontPaint.setTextSize(dp2px(20));
					fontPaint.setColor(Color.BLACK);
					canvas.drawText(str, canvas.getWidth() / 2 - fontPaint.measureText(str) / 2, dp2px(160), fontPaint);
				}
				else if(gameState == GameState.MAIN_MENU){
					canvas.drawBitmap(mainMenuBackground, 0, 0, bitmapPaint);
					btnPlay.draw(canvas);
					btnHowToPlay.draw(canvas);
					tbtSoundOnOff.draw(canvas);
					tbtBonusOnOff.draw(canvas);
				}
				else if(gameState == GameState.HOW_TO_PLAY){
					canvas.drawBitmap(howToPlayBackground, 0, 0, new Paint());
				}
				
				// Checked outside the state branches so that the READY/GO image is drawn on top of
				// whichever screen is showing.
				if(readyState == 2) canvas.drawBitmap(playersReady, canvas.getWidth() / 2 - playersReady.getWidth() / 2, canvas.getHeight() / 2 - playersReady.getHeight() / 2, bitmapPaint);
				else if(readyState == 1) canvas.drawBitmap(playersGo, canvas.getWidth() / 2 - playersGo.getWidth() / 2, canvas.getHeight() / 2 - playersGo.getHeight() / 2, bitmapPaint);
			}
		} catch (Exception e) {
			// The finally block still runs after this return, so a locked canvas is always posted.
			return;
		} finally {
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas); // Release the canvas lock
			}
		}
	}
	
	public void update(){ // Updates position of everything on screen
		if(gameState == GameState.PLAYING && showBonusButtons){
			btnRedBonus.update(SCREEN_WIDTH, SCREEN_HEIGHT);
			btnBlueBonus.update(SCREEN_WIDTH, SCREEN_HEIGHT);
		}
	}
	
	/**
	 * Every bonus timer is frozen and thawed together with the state, so bonus timing does not
	 * advance while paused.
	 */
	public void setPaused(boolean paused){
		if(paused){
			gameState = GameState.PAUSED; // Set state to "Paused"
			showBonusTimer.pause();
			hideBonusTimer.pause();
			bonusEndTimer.pause();
		}
		else {
			gameState = GameState.PLAYING; // Set state to "Play"
			showBonusTimer.resume();
			hideBonusTimer.resume();
			bonusEndTimer.resume();
		}
	}
	
	public void togglePaused(){
		if(gameState == GameState.PAUSED) setPaused(false);
		else setPaused(true);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "Surface is created");
		// The drawing thread is started in surfaceChanged()
	}

	@Override // Is called when dimensions of surface are changed
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "Surface is changed");
		setFocusable(true);
		// After sleep(), the restart comes from onActivityResume instead, which clears the flag
		// first.
		if(!sleep) runGameAnimation();
	}

	@Override // When screen locks or anything else sends SurfaceView to sleep
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Surface is being destroyed");
		//Shut down thread
		boolean retry = true;
		// join waits for the drawing thread to end. sleep() is what asks it to stop through
		// setRunning(false). An interrupt retries rather than returning while the thread may still
		// draw.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// Try again shutting down the thread
			}
		}
		Log.d(TAG, "Thread was shut down cleanly");
		showBonusTimer.stop(); // Stop all bonus timers
		hideBonusTimer.stop();
		bonusEndTimer.stop();
	}
	
	public void sleep(){
		Log.d(TAG, "Going to sleep");
		// Only a running round is paused. Other states are left as they are.
		if(gameState == GameState.PLAYING) setPaused(true);
		
		thread.setRunning(false);
		sleep = true;
	}
	
	public void runGameAnimation(){ // Called from surfaceChanged and onActivityResume
		if(thread != null){ // Stop the previous thread if there is one
			thread.setRunning(false);
			// Busy-waits so that two drawing threads never render at the same time.
			while(thread.finished == false){ // Wait till thread finishes its job
				;
			}	
		}
		thread = new MainThread(this); // Create a new one so it can be started fresh - old one is freed by Garbage Collector
		thread.start(); // Start new game's main thread
	}
	
	public void onActivityPause(){
		sleep();
	}
	
	public void onActivityResume(){ // Called from activity's onResume method
		// Cleared before any restart so that surfaceChanged can also start the thread.
		sleep = false;
		if(!ScreenReceiver.wasScreenOn){ // Application was in background and user locked his screen
			this.runGameAnimation();
		}
		this.render();
	}
	
	public void destroy(){
		gameBackground = null;
		mainMenuBackground	= null;
		howToPlayBackground = null;
		
		player1winning.clear();
		player2winning.clear();
		
		playersTie = null;
		playersReady = null;
		playersGo = null;
		
		menPause.destroy();
		menGame.destroy();
		menWinner.destroy();
		
		btnRedPlayer.destroy();
		btnBluePlayer.destroy();
		
		btnPlay = null;
		btnHowToPlay = null;
		
		tbtSoundOnOff.destroy();
		tbtBonusOnOff.destroy();
		
		bonusType = null;
		btnRedBonus.destroy();
		btnBlueBonus.destroy();
		bonusList = null;
		
		bonusInvertMode = null;
		bonusX2Mode = null;
		sounds.release();
	}
}
