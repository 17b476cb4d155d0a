package com.raldario.aiqing;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.cmgame.billing.api.GameInterface;

import com.raldario.graphics.ScreenScale;
import com.raldario.graphics.SpriteRenderer;

import dalvik.system.VMRuntime;

/**
 * The Activity class of aiqingqiuzhu.
 */
public class AiqingActivity extends Activity {

	// Instance of the activity shared with others.
	public static AiqingActivity instance;

	//  Instance of the GameState
	public GameState gameView;

	/**
	 * Built when the activity is constructed, so PayMessageHandler runs on the main thread
	 * whatever thread sends the message.
	 */
	public Handler handler = new Handler(new PayMessageHandler(this));

	// Disabled in onCreate, enabled again in onDestroy.
	KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * Initiate the window.  Makes the window fullscreen.
	 */
	public void initWindow() {
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		// requestWindowFeature must come before any content is added, which is why onCreate calls
		// initWindow before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Display display = getWindowManager().getDefaultDisplay();
		// The raw display size in pixels.
		ScreenScale.displayWidth = display.getWidth();
		ScreenScale.displayHeight = display.getHeight();
	}

	/**
	 * @param priceID
	 *            the ID of the good you want to pay
	 */
	public void pay(String priceID) {
		GameInterface.doBilling(this, true, true, priceID, null,
				new PayCallback());
	}

	/**
	 * Shows the more-games page.
	 */
	public void showMoreGames() {
		// Uses the static instance, which is only set in onCreate.
		GameInterface.viewMoreGames(AiqingActivity.instance);
	}

	/**
	 * Asks to exit the game.
	 */
	public void exitGame() {
		// ExitCallback handles the user's answer to the exit dialog.
		GameInterface.exit(this, new ExitCallback(this));
	}

	/**
	 * Creates the Activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Initiates the window
		initWindow();

		// Creates the activity
		super.onCreate(savedInstanceState);

		// Creates the view for game
		gameView = new GameState(this);

		// This way the activity can communicate with the view.
		AiqingActivity.instance = this;

		setContentView(gameView);

		// Turns off the keyguard so the game is not left behind the lock screen.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock("LogoActivity");
		keyguardLock.disableKeyguard();

		// Initiates the app
		GameInterface.initializeApp(this);

		// Sets the music
		GameState.musicEnabled = GameInterface.isMusicEnabled();

	}

	/**
	 * Recycles the images when the program destroys.
	 */
	@Override
	protected void onDestroy() {
		// After recycleAll the sprite images can no longer be drawn.
		super.onDestroy();
		SpriteRenderer.recycleAll();
		keyguardLock.reenableKeyguard();
	}

	/**
	 * Monitor the pressing of the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Monitor the event when back key is pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Asks to exit the game in state 0.
			if (gameView.state == 0) {
				// State 0 asks before exiting; every other state handled below stays in the game.
				exitGame();

				Log.e("e", "这里");
			} else if (gameView.state == 30) {
				// State 30 saves and goes to state 15 without preparing the exit screen.
				gameView.saveRecord(this);
				gameView.state = 15;
			} else {
				if (gameView.state == 1) {
					gameView.saveRecord(this);
					gameView.state = 15;
					gameView.prepareExitScreen(this);
				} else if (gameView.state == 2) {
					gameView.state = 1;
				} else if (gameView.state == 3) {
					gameView.state = 1;
					gameView.round.active = false;
				} else if (gameView.state == 4) {
					gameView.menuAnimation.reset();
					gameView.upperPanel.close();
					gameView.lowerPanel.close();

					// Goes back to the menu only while the game is unfinished; a finished game
					// stays in state 4 with its panels closed.
					if ((!gameView.round.active || !gameView.playing)
							&& (gameView.finished == false)) {
						gameView.round.active = false;
						gameView.state = 1;
					}
					// Both blocks can run. While playing, the round and selection are cleared so
					// no half-done move survives.
					if ((gameView.playing == true) && (gameView.finished == false)) {
						gameView.round.reset();
						gameView.round.active = false;
						gameView.selectedIndex = -1;
						gameView.selectedItem = null;
						gameView.touchEnabled = true;
						gameView.moving = false;
						gameView.matched = false;
					}
				} else if (gameView.state == 10) {
					// States 10 to 13 all return to the menu the same way.
					gameView.state = 1;
					gameView.menuAnimation.reset();
					gameView.upperPanel.close();
					gameView.lowerPanel.close();
				} else if (gameView.state == 11) {
					gameView.state = 1;
					gameView.menuAnimation.reset();
					gameView.upperPanel.close();
					gameView.lowerPanel.close();
				} else if (gameView.state == 12) {
					gameView.state = 1;
					gameView.menuAnimation.reset();
					gameView.upperPanel.close();
					gameView.lowerPanel.close();
				} else if (gameView.state == 13) {
					gameView.state = 1;
					gameView.menuAnimation.reset();
					gameView.upperPanel.close();
					gameView.lowerPanel.close();
				} else {
					if (gameView.state == 30) {
						gameView.state = 1;
					} else {
						// State 21 returns to state 0; any other state ignores Back.
						if (gameView.state == 21) {
							gameView.state = 0;
						}
					}
				}
			}

			// Back is consumed in every state, so the default finish() never runs.
			return true;
		}
		return false;
	}

	/**
	 * Set when the activity is paused; cleared when it resumes.
	 */
	public boolean paused;

	public boolean stopped;

	/**
	 * Called when the activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// onResume only resumes the game after this flag is set.
		this.paused = true;
		gameView.pause();

		Log.i("i", "onpause");
	}

	/**
	 * Called when the activity is restarted.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When the program was paused,
		// resume it
		if (this.paused) {
			// paused starts false, so the first onResume after onCreate does not call resume().
			gameView.resume();
			this.paused = false;
			Log.i("i", "resume");
		}
	}

	/**
	 * Called when the activity is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

	}

}
