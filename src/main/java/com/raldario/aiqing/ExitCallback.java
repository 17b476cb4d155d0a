/*
 * Handles the answer to the exit prompt opened by AiqingActivity.exitGame: cancelling shows a
 * short toast, while confirming ends the whole process.
 */
package com.raldario.aiqing;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

class ExitCallback implements GameInterface.GameExitCallback {

	final AiqingActivity activity;

	ExitCallback(AiqingActivity aiqingActivity) {
		this.activity=aiqingActivity;
	}

	public void onCancelExit() {
		Toast.makeText(activity, "取消退出", Toast.LENGTH_SHORT).show();

	}

	public void onConfirmExit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}

}
