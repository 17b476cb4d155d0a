package com.raldario.aiqing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.raldario.graphics.ScreenScale;

/**
 * The launcher: shows the logo for three seconds, then SplashHandler opens AiqingActivity.
 */
public class QQGameActivity extends Activity {

	public static QQGameActivity instance;

	// SplashTask waits until three seconds after this time.
	public long startTime;

	public Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ImageView logo = new ImageView(this);
		logo.setImageBitmap(ScreenScale.loadBitmap(this, "logo1.png"));
		setContentView(logo);

		instance = this;
		startTime = System.currentTimeMillis();
		handler = new SplashHandler(this);
		new Thread(new SplashTask(this)).start();
	}
}
