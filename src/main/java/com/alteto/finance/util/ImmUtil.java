package com.alteto.finance.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class ImmUtil {

	/**
	 * Focuses the field and opens the keyboard once its window is up (callers run in onCreate).
	 */
	public static void showSoftInput(Context ctx, final EditText editText) {
		final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		editText.requestFocus();
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(editText, 0);
			}
		}, 300);
	}
}
