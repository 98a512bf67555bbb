/*
 * Forwards each back-invoked event to FusionBackGuard's static onBackInvoked handler.
 */
package com.jalverex.memo.login;

import android.window.OnBackInvokedCallback;

public final class LoginBackInvokedCallback implements OnBackInvokedCallback {

	@Override
	public final void onBackInvoked() {
		FusionBackGuard.onBackInvoked();
	}
}
