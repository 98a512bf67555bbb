package com.jalverex.memo.net;

import W5.B_2;
import W5.C_2;
import W5.E_2;
import W5.H_2;
import W5.L_2;
import W5.d_2;
import W5.e_2;
import W5.x_2;
import W5.y_2;
import W5.z_2;

import a6.f_2;
import a6.i_2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.auth.h_2;
import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.R;
import com.jalverex.memo.net.interceptor.HeaderInterceptor;

import j6.b_2;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import q5.k_2;

public enum ApiClient {

	INSTANCE;

	private final z_2 client;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final x_2 JSON = h_2.s("application/json; charset=utf-8");

	ApiClient() {
		b_2 loggingInterceptor = new b_2();
		loggingInterceptor.c = 1;

		y_2 builder = new y_2();
		builder.b(ApiConfig.TIMEOUT_SECONDS);
		builder.c(ApiConfig.TIMEOUT_SECONDS);
		builder.d(ApiConfig.TIMEOUT_SECONDS);
		builder.a(ApiConfig.TIMEOUT_SECONDS);
		builder.c.add(new HeaderInterceptor());
		builder.c.add(loggingInterceptor);
		client = new z_2(builder);
	}

	/**
	 * 按 Tag（{@link Object#equals(Object)}）取消排队中与执行中的请求。
	 */
	public void cancel(final Object tag) {
		if (tag == null) {
			return;
		}
		A4.h_2 dispatcher = client.a;
		// 排队中的异步请求
		List queuedCalls;
		synchronized (dispatcher) {
			ArrayDeque readyAsyncCalls = (ArrayDeque) dispatcher.c;
			ArrayList calls = new ArrayList<>(k_2.v0(readyAsyncCalls));
			for (f_2 asyncCall : (ArrayDeque<f_2>) readyAsyncCalls) {
				calls.add(asyncCall.c);
			}
			queuedCalls = Collections.unmodifiableList(calls);
		}
		for (Object item : queuedCalls) {
			i_2 call = (i_2) item;
			if (tag.equals(Object.class.cast(call.b.e.get(Object.class)))) {
				call.d();
			}
		}
		// 执行中的同步与异步请求
		List runningCalls;
		synchronized (dispatcher) {
			ArrayDeque runningSyncCalls = (ArrayDeque) dispatcher.e;
			ArrayDeque runningAsyncCalls = (ArrayDeque) dispatcher.d;
			ArrayList calls = new ArrayList<>(k_2.v0(runningAsyncCalls));
			for (f_2 asyncCall : (ArrayDeque<f_2>) runningAsyncCalls) {
				calls.add(asyncCall.c);
			}
			runningCalls = Collections.unmodifiableList(q5.i_2.I0(runningSyncCalls, calls));
		}
		for (Object item : runningCalls) {
			i_2 call = (i_2) item;
			if (tag.equals(Object.class.cast(call.b.e.get(Object.class)))) {
				call.d();
			}
		}
	}

	public void post(
			final Object tag,
			final String requestType,
			final String url,
			final JSONObject bodyJson,
			final ApiCallback callback) {
		E_2 requestBody = W5.b_2.c(
				bodyJson == null ? "{}" : bodyJson.toString(),
				JSON);
		B_2 requestBuilder = new B_2();
		requestBuilder.e(url);
		// 以 Object.class 为键保存 tag，供 cancel 匹配
		if (tag == null) {
			requestBuilder.e.remove(Object.class);
		}
		else {
			if (requestBuilder.e.isEmpty()) {
				requestBuilder.e = new LinkedHashMap<>();
			}
			Map tags = requestBuilder.e;
			tags.put(Object.class, Object.class.cast(tag));
		}
		requestBuilder.d(requestBody);
		C_2 request = requestBuilder.a();
		client.a(request).e(new e_2() {
			@Override
			public void onFailure(final d_2 call, final IOException e) {
				if (((i_2) call).n) {
					return;
				}
				notifyFail(ApiClient.this, callback, requestType, -1, MemoApplication.getInstance().getString(R.string.network_error));
			}

			@Override
			public void onResponse(final d_2 call, final H_2 response) {
				if (((i_2) call).n) {
					response.close();
					return;
				}
				try (L_2 responseBody = response.g) {
					String rawBody = responseBody == null ? "" : responseBody.string();
					if (!response.b()) {
						notifyFail(
								ApiClient.this,
								callback,
								requestType,
								response.d,
								rawBody == null || rawBody.isEmpty()
										? MemoApplication.getInstance().getString(R.string.network_error) : rawBody);
						return;
					}
					notifySuccess(ApiClient.this, callback, requestType, parseOrThrow(ApiClient.this, rawBody));
				}
				catch (JSONException e) {
					notifyFail(ApiClient.this, callback, requestType, -1, MemoApplication.getInstance().getString(R.string.parse_error));
				}
				catch (IOException e) {
					notifyFail(ApiClient.this, callback, requestType, -1, MemoApplication.getInstance().getString(R.string.network_error));
				}
			}
		});
	}

	private static void notifySuccess(
			final ApiClient client,
			final ApiCallback callback,
			final String requestType,
			final JSONObject json) {
		client.dispatchSuccess(callback, requestType, json);
	}

	private static void notifyFail(
			final ApiClient client,
			final ApiCallback callback,
			final String requestType,
			final int code,
			final String err) {
		client.dispatchFail(callback, requestType, code, err);
	}

	/** 在主线程中转交成功回调。 */
	private static void invokeSuccess(final ApiCallback callback, final String requestType, final JSONObject json) {
		invokeSuccessCallback(callback, requestType, json);
	}

	private static JSONObject parseOrThrow(final ApiClient client, final String body) throws JSONException {
		return client.parse(body);
	}

	private static void invokeFailed(
			final ApiCallback callback,
			final String requestType,
			final int code,
			final String err) {
		invokeFailedCallback(callback, requestType, code, err);
	}

	private static void invokeSuccessCallback(final ApiCallback callback, final String requestType, final JSONObject json) {
		callback.onSuccess(requestType, json);
	}

	private static void invokeFailedCallback(
			final ApiCallback callback,
			final String requestType,
			final int code,
			final String err) {
		callback.onFailed(requestType, code, err);
	}

	private JSONObject parse(final String body) throws JSONException {
		if (body == null || body.isEmpty()) {
			return new JSONObject();
		}
		return new JSONObject(body);
	}

	private void dispatchSuccess(final ApiCallback callback, final String requestType, final JSONObject json) {
		if (callback == null) {
			return;
		}
		mainHandler.post(() -> invokeSuccess(callback, requestType, json));
	}

	private void dispatchFail(final ApiCallback callback, final String requestType, final int code, final String err) {
		if (callback == null) {
			return;
		}
		mainHandler.post(() -> invokeFailed(callback, requestType, code, err));
	}
}
