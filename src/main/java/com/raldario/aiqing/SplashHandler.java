/*
 * Once SplashTask's three-second wait posts message 1, opens AiqingActivity and finishes the
 * splash activity, so pressing back from the game does not return to it.
 */
package com.raldario.aiqing;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final QQGameActivity activity;

	SplashHandler(QQGameActivity qqGameActivity) {
		this.activity = qqGameActivity;
	}

	public void handleMessage(Message msg) {
		// Message codes other than 1 are ignored.
		switch (msg.what) {
		case 1:
			Intent intent = new Intent(activity,AiqingActivity.class);
			//启动主Activity
			activity.instance.startActivity(intent);
			//关闭当前的Activity
			activity.instance.finish();
			break;
		}
	}

}
