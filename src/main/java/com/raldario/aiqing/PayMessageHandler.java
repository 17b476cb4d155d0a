/*
 * Turns Handler messages into purchases: what 1 bills item "001", what 2 bills "002", and any
 * other code does nothing.
 */
package com.raldario.aiqing;

import android.os.Handler;
import android.os.Message;

class PayMessageHandler implements Handler.Callback {

	final AiqingActivity activity;

	PayMessageHandler(AiqingActivity aiqingActivity) {
		this.activity = aiqingActivity;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			this.activity.pay("001");
			break;

		case 2:
			this.activity.pay("002");
			break;
		}

		// Returning false lets the owning Handler run its own handleMessage too.
		return false;

	}

}
