package com.raldario.aiqing;

/**
 * Runs off the main thread; the loop spins until three seconds after startTime.
 */
class SplashTask implements Runnable {

	final QQGameActivity activity;

	SplashTask(QQGameActivity qqGameActivity) {
		this.activity = qqGameActivity;
	}

	public void run() {
		// Busy-waits until three seconds have passed since the start time
		while (System.currentTimeMillis() - activity.startTime < 3000L);
		// Message 1 makes the handler switch to the main activity.
		activity.handler.sendEmptyMessage(1);
	}

}
