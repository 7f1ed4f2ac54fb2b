/*
 * Handler that blanks the given TextView when it handles a message whose what is 0, and ignores
 * all other messages.
 */
package com.qk365.qkpay.receiver;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class ClearTextHandler extends Handler{
	private TextView statusView;

	public ClearTextHandler(TextView statusView) {
		this.statusView = statusView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 0)
			statusView.setText("");
	}
}
