/*
 * Sends JSON POST requests through one shared OkHttpClient and reports each result to an
 * ApiCallback on the main thread. post enqueues a call tagged for cancel; OkHttp's worker thread
 * reads and parses the body, then passes through notifySuccess/notifyFail,
 * dispatchSuccess/dispatchFail and mainHandler before invokeSuccess/invokeFailed call the
 * callback. Calls found cancelled when OkHttp reports back never reach the callback, so
 * cancel(tag) also silences their results.
 */
package com.jalverex.memo.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.os.Handler;
import android.os.Looper;

import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.R;
import com.jalverex.memo.net.interceptor.HeaderInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public enum ApiClient {

	/**
	 * The single enum constant makes the client one process-wide instance, so every request shares
	 * one dispatcher and connection pool.
	 */
	INSTANCE;

	private final OkHttpClient client;

	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	ApiClient() {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// At level NONE the logging interceptor records nothing.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
		builder.readTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
		builder.writeTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
		// All four timeouts are TIMEOUT_SECONDS (15 s); callTimeout limits the whole call end to
		// end.
		builder.callTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS);
		// Application interceptors run in list order, so any headers HeaderInterceptor adds are
		// already on the request when the logging interceptor sees it.
		builder.interceptors().add(new HeaderInterceptor());
		builder.interceptors().add(loggingInterceptor);
		client = new OkHttpClient(builder);
	}

	/**
	 * 按 Tag（{@link Object#equals(Object)}）取消排队中与执行中的请求。
	 */
	public void cancel(final Object tag) {
		// A null tag matches nothing, so requests posted without a tag can't be cancelled here.
		if (tag == null) {
			return;
		}
		Dispatcher dispatcher = client.dispatcher();
		// 排队中的异步请求
		List queuedCalls;
		// Both lists are read while holding the dispatcher's monitor; the cancel calls themselves
		// happen outside it.
		synchronized (dispatcher) {
			queuedCalls = dispatcher.queuedCalls();
		}
		for (Object item : queuedCalls) {
			Call call = (Call) item;
			// Request.tag() reads the tag stored under Object.class, which is the key post stores
			// it under.
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
		// 执行中的同步与异步请求
		List runningCalls;
		// A call that moved from queued to running after the first snapshot is still caught by
		// this second one.
		synchronized (dispatcher) {
			runningCalls = dispatcher.runningCalls();
		}
		for (Object item : runningCalls) {
			Call call = (Call) item;
			if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	public void post(
			final Object tag,
			final String requestType,
			final String url,
			final JSONObject bodyJson,
			final ApiCallback callback) {
		// A null bodyJson still sends a valid empty object, "{}".
		RequestBody requestBody = RequestBody.create(
				bodyJson == null ? "{}" : bodyJson.toString(),
				JSON);
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// 以 Object.class 为键保存 tag，供 cancel 匹配
		requestBuilder.tag(Object.class, tag);
		requestBuilder.post(requestBody);
		Request request = requestBuilder.build();
		// enqueue returns at once; the methods below run on an OkHttp worker thread, which is why
		// results are posted to mainHandler.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				if (call.isCanceled()) {
					return;
				}
				// -1 marks a transport failure rather than an HTTP status.
				notifyFail(ApiClient.this, callback, requestType, -1, MemoApplication.getInstance().getString(R.string.network_error));
			}

			@Override
			public void onResponse(final Call call, final Response response) {
				if (call.isCanceled()) {
					// The try-with-resources below is skipped here, so the response must be closed
					// by hand to release its connection.
					response.close();
					return;
				}
				try (ResponseBody responseBody = response.body()) {
					// string() reads the whole body and may throw IOException, which is reported
					// as a network error; a missing body becomes "".
					String rawBody = responseBody == null ? "" : responseBody.string();
					// For a non-2xx reply the raw body is the error text; for example, a 500 with
					// an empty body gives code 500 and the network_error string.
					if (!response.isSuccessful()) {
						notifyFail(
								ApiClient.this,
								callback,
								requestType,
								response.code(),
								rawBody == null || rawBody.isEmpty()
										? MemoApplication.getInstance().getString(R.string.network_error) : rawBody);
						return;
					}
					// An empty 2xx body yields an empty JSONObject, as ApiCallback promises; a
					// body that is not a JSON object, such as "[]", throws JSONException and ends
					// as parse_error with code -1.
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
	public static void invokeSuccess(final ApiCallback callback, final String requestType, final JSONObject json) {
		invokeSuccessCallback(callback, requestType, json);
	}

	private static JSONObject parseOrThrow(final ApiClient client, final String body) throws JSONException {
		return client.parse(body);
	}

	public static void invokeFailed(
			final ApiCallback callback,
			final String requestType,
			final int code,
			final String err) {
		invokeFailedCallback(callback, requestType, code, err);
	}

	private static void invokeSuccessCallback(final ApiCallback callback, final String requestType, final JSONObject json) {
		// callback must be non-null: the dispatch methods filter null, but direct callers of the
		// public invoke methods must do so themselves.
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
		// Null or empty input gives an empty object rather than a JSONException.
		if (body == null || body.isEmpty()) {
			return new JSONObject();
		}
		return new JSONObject(body);
	}

	private void dispatchSuccess(final ApiCallback callback, final String requestType, final JSONObject json) {
		// With no callback the request still runs, and its result is dropped.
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
