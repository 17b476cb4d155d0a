package com.raldario.aiqing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.raldario.graphics.ScreenScale;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the game as a player would, for the tests and the Play harness: taps in design units,
 * Back, and frames drawn on a 1280x720 bitmap as the game loop would draw them.
 */
class GameDriver {

	final ActivityController<AiqingActivity> controller;
	final AiqingActivity activity;
	final GameState game;
	final Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);

	/** Shows the game's first frame, the title. */
	private GameDriver(ActivityController<AiqingActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		game = activity.gameView;
		game.canvas = new Canvas(bitmap);
		game.drawScene();
	}

	private static void allowMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts from the launcher, waits out the splash and follows its intent. */
	static GameDriver launch() throws InterruptedException {
		allowMusic();
		QQGameActivity splash = Robolectric.buildActivity(QQGameActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return new GameDriver(Robolectric.buildActivity(AiqingActivity.class, next).setup());
	}

	/** Starts the game's activity directly. */
	static GameDriver start() {
		allowMusic();
		return new GameDriver(Robolectric.buildActivity(AiqingActivity.class).setup());
	}

	/** Starts a new game from the title and reads the opening to the home screen's buttons. */
	static GameDriver home() throws InterruptedException {
		GameDriver driver = start();
		driver.tap(840, 460);
		driver.readWhile(14);
		driver.frames(15, 30);
		return driver;
	}

	void tap(int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * ScreenScale.scaleX,
				y * ScreenScale.scaleY, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps through the text on screen for as long as the game stays in state. */
	void readWhile(int state) {
		while (game.state == state) {
			tap(640, 600);
		}
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE or _NEGATIVE) of the open dialog. */
	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws count frames, pauseMs apart so that timed animations move. */
	void frames(int count, long pauseMs) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			game.drawScene();
			Thread.sleep(pauseMs);
		}
	}

	/** Draws frames until the game reaches state, at most limit of them. */
	void framesUntil(int state, int limit) throws InterruptedException {
		for (int i = 0; i < limit && game.state != state; i++) {
			frames(1, 5);
		}
	}
}
