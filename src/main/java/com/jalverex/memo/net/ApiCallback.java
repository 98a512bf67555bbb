/*
 * Receives one request's outcome, tagged by requestType; both methods are no-ops unless
 * overridden.
 */
package com.jalverex.memo.net;

import org.json.JSONObject;

/**
 * 回调：任意 {@code requestType} 成功时取其 JSON（可空对象）；失败时 {@code err} 为可展示错误文案。
 */
public interface ApiCallback {

	/** @param json 不会为 null（无 body 时为空 {@link JSONObject}） */
	default void onSuccess(final String requestType, final JSONObject json) {
	}

	/**
	 * A code of -1 means no HTTP status was available.
	 */
	default void onFailed(final String requestType, final int code, final String err) {
	}
}
