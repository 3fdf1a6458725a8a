package com.vs2.wechatcleaner.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts that tell success (green) from error (red). The last argument is where the toast shows:
 * 1 at the top, 2 in the middle, anything else at the bottom.
 */
public class ToastMsg {

	public static void showSuccess(Context context, String message, int duration, int position) {
		show(context, message, duration, position, Color.parseColor("#2E7D32"));
	}

	public static void showError(Context context, String message, int duration, int position) {
		show(context, message, duration, position, Color.parseColor("#C62828"));
	}

	private static void show(Context context, String message, int duration, int position, int color) {
		Toast toast = Toast.makeText(context, message, duration);
		// A custom view replaces the toast's usual look so that its colour can be set.
		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(color);
		// Padding is in pixels, not density-independent units.
		textView.setPadding(24, 16, 24, 16);
		toast.setView(textView);
		// Without setGravity, the toast keeps the platform's default place at the bottom.
		if (position == 1) {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (position == 2) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
