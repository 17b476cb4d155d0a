/*
 * Stand-in for the carrier's billing SDK (cn.cmgame.billing.api.GameInterface), which is not
 * available here. It holds only the members the game calls. Billing always answers unpaid; only
 * a test's own call to setTestPaid may make it answer paid.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public class GameInterface {

	/** Result code of a paid billing; any other code is a failure. */
	public static final int BILLING_SUCCESS = 1;
	public static final int BILLING_FAILED = 2;

	private static boolean testPaid = false;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** For tests only: makes the following billings answer paid (true) or unpaid (false). */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static void initializeApp(Activity activity) {
		Log.i("GameInterface", "stand-in billing SDK initialized");
	}

	/** The SDK asks the player whether to play music; the stand-in does not. */
	public static boolean isMusicEnabled() {
		return true;
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(testPaid ? BILLING_SUCCESS : BILLING_FAILED, billingIndex, null);
	}

	public static void viewMoreGames(Context context) {
		Toast.makeText(context, "更多游戏", Toast.LENGTH_SHORT).show();
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确认退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}
}
