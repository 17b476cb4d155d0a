/*
 * Reports the result of a purchase started by AiqingActivity.pay: code 1 lets the game view apply
 * the purchase and shows a success toast, and any other code counts as failure.
 */
package com.raldario.aiqing;

import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

public class PayCallback implements GameInterface.IPayCallback {
	public void onResult(int resultCode, String billingIndex, Object obj) {

		switch (resultCode) {
		case 1:
			// Needs AiqingActivity.instance, which is set in onCreate.
			AiqingActivity.instance.gameView.afterBilling();
			Toast.makeText(AiqingActivity.instance, "购买成功！", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(AiqingActivity.instance, "购买失败", Toast.LENGTH_SHORT).show();
			break;

		}

	}
}
