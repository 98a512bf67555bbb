/*
 * Passes every click, with its view, to Alifusion.onViewClick.
 */
package com.jalverex.memo.login;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {

	@Override
	public final void onClick(final View v) {
		Alifusion.onViewClick(v);
	}
}
