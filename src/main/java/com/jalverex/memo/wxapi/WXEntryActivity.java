/*
 * Receives WeChat SDK callbacks and drives two flows through static state. For login, loginWeixin
 * stores the callback and a random state and sends the auth request; onResp then checks the
 * returned state before exchanging the code with the account server. For sharing, shareImage
 * claims SHARE_PREPARING and starts a worker thread that reads, caches and thumbnails the image.
 * The worker hands the request back to the main thread, where sendShareRequest clears the flag,
 * sends the request and reports a result map. The activity only passes each incoming intent to the
 * SDK and finishes on every outcome.
 */
package com.jalverex.memo.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.jalverex.memo.AppResourceIds;
import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.account.AccountCallback;
import com.jalverex.memo.account.AccountClient;
import com.jalverex.memo.login.LoginCallback;
import com.jalverex.memo.utils.LogUtils;

import logging.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Set by a successful claim in shareImage and cleared when sendShareRequest runs on the main
     * thread, so only one share is prepared at a time and other calls get busy.
     */
    private static final AtomicBoolean SHARE_PREPARING = new AtomicBoolean(false);
    /**
     * Callback of the latest loginWeixin call, replaced by each call and read by onResp through
     * notifyError and getLoginCallback.
     */
    private static LoginCallback loginCallback;
    /**
     * The state of the latest login request. An answer that does not carry it is not exchanged.
     */
    private static String loginState;

    private void handleWechatIntent(final Intent intent, final String path) {
        IWXAPI api = MemoApplication.wxApi;
        // handleIntent dispatches to onReq/onResp on this instance, which finish it; an intent it
        // does not handle finishes it here.
        boolean handled = api != null && api.handleIntent(intent, this);
        if (!handled) {
            finish();
        }
        // The command type is logged as -1 when the intent lacks that extra.
        shareLog("callback_intent source=" + path
                + " handled=" + handled
                + " command=" + intent.getIntExtra("_wxapi_command_type", -1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWechatIntent(getIntent(), "onCreate");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent delivered to this
        // reused activity.
        setIntent(intent);
        handleWechatIntent(intent, "onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share responses are only logged here, because the share callback already got its result
        // when the request was sent.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            shareLog("response transaction=" + resp.transaction
                    + " errCode=" + resp.errCode
                    + " errStr=" + resp.errStr);
        }
        // Anything other than an auth response, including share responses, just closes the
        // activity.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The state must equal the one made in loginWeixin; a missing stored state or a
                // mismatch reports an error instead of exchanging the code.
                if (loginState == null || !loginState.equals(((SendAuth.Resp) resp).state)) {
                    finish();
                    notifyError("wechat_login error:state");
                    break;
                }
                String code = ((SendAuth.Resp) resp).code;
                final Map<String, Object> params = new HashMap<>();
                params.put("code", code);
                // The one-time code is posted to the account server, whose JSON answer counts as
                // success only with status 0 and carries the login result in data.
                AccountClient.INSTANCE.post("/account/wechat_login", params, new AccountCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        finish();
                        int status = response.optInt("status");
                        if (status != 0) {
                            reportError(WXEntryActivity.this, "wechat onSuccess failed:" + status);
                            return;
                        }
                        try {
                            JSONObject data = response.getJSONObject("data");
                            // The same value 4 is written into data and passed as the second
                            // argument of onSuccess.
                            data.put("loginType", 4);
                            if (WXEntryActivity.getLoginCallback() != null) {
                                WXEntryActivity.getLoginCallback().onSuccess(data, 4);
                            }
                        } catch (Exception e) {
                            // A missing data object or a JSON failure lands here and is reported
                            // through the login callback's onError.
                            reportError(WXEntryActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        finish();
                        reportError(WXEntryActivity.this, "wechat login failed:" + message);
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                // Cancelling reports the localized cancel text rather than an error code.
                notifyError(getString(AppResourceIds.string.wechat_login_cancel));
                break;
            default:
                finish();
                // Any other code is reported with the SDK's errCode and errStr joined by a dash.
                notifyError("wechat_login error:" + resp.errCode + "-" + resp.errStr);
                break;
        }
    }

    private void notifyError(String message) {
        // Does nothing when no login callback is registered.
        if (loginCallback != null) {
            loginCallback.onError(message);
        }
    }

    /**
     * Static entry used by the anonymous account callback; it reports through the shared static
     * login callback, not through anything held by the given activity.
     */
    public static void reportError(final WXEntryActivity activity, final String message) {
        activity.notifyError(message);
    }

    public static void loginWeixin(final LoginCallback loginCallback) {
        WXEntryActivity.loginCallback = loginCallback;
        // The callback is stored before this check, so even the not-installed path leaves it as
        // the current login callback.
        if (MemoApplication.wxApi == null || !MemoApplication.wxApi.isWXAppInstalled()) {
            if (loginCallback != null) {
                loginCallback.onError(MemoApplication.getInstance().getString(AppResourceIds.string.wechat_not_installed));
            }
            return;
        }
        final SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        // A fresh random state per request means onResp exchanges only an answer to the latest
        // request.
        request.state = loginState = "memo_wx_login_" + UUID.randomUUID();
        MemoApplication.wxApi.sendReq(request);
    }

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * Writes the image bytes into a wechat_share folder in the cache directory and returns a
     * FileProvider content URI that the WeChat package may read; throws if the folder cannot be
     * created.
     */
    private static Uri prepareShareFile(final byte[] bytes, final String transaction)
            throws Exception {
        final Context context = MemoApplication.getInstance();
        final File directory = new File(context.getCacheDir(), "wechat_share");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("share_directory_failed");
        }
        final String authority = context.getPackageName() + ".wechat.fileprovider";
        final File[] cached = directory.listFiles();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Files last modified before then have their read
        // grant revoked and are deleted, while newer ones are kept.
        final long oneDayAgo = System.currentTimeMillis() - 24L * 60L * 60L * 1000L;
        if (cached != null) {
            for (File old : cached) {
                if (!old.isFile() || old.lastModified() >= oneDayAgo) {
                    continue;
                }
                context.revokeUriPermission(FileProvider.getUriForFile(context, authority, old),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                old.delete();
            }
        }
        // Named after the transaction, so each share gets its own file.
        final File output = new File(directory, transaction + ".png");
        try (FileOutputStream stream = new FileOutputStream(output)) {
            stream.write(bytes);
        }
        final Uri uri = FileProvider.getUriForFile(context, authority, output);
        // Grants the WeChat package read access to this one URI; the cleanup above revokes it once
        // the file is a day old.
        context.grantUriPermission(
                "com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * Returns the SHA-256 digest as lowercase hex, 64 characters. The 0xff mask turns each byte
     * into an int from 0 to 255, so it prints as exactly two digits.
     */
    private static String sha256(final byte[] bytes) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Builds the JPEG thumbnail sent with the share. It decodes at a power-of-two subsample,
     * scales the longer side down to at most 160 px, then compresses until the data fits in 32 KB.
     * It throws image_invalid or thumbnail_too_large when that fails.
     */
    private static byte[] shareThumbnail(final byte[] source) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, bounds);
        bounds.inSampleSize = 1;
        // Doubles the subsample until the longer side divided by it is at most 320. For example,
        // 4000x3000 stops at 16 (4000/16 = 250) and decodes about 250x188. Unreadable bounds
        // report -1, which leaves the factor at 1, and the decode below then returns null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > 320) {
            bounds.inSampleSize *= 2;
        }
        bounds.inJustDecodeBounds = false;
        final Bitmap original = BitmapFactory.decodeByteArray(source, 0, source.length, bounds);
        if (original == null) {
            throw new IllegalArgumentException("image_invalid");
        }
        // Only shrinks, never enlarges: a 250x188 decode gets scale 0.64 and becomes 160x120,
        // while a 100x80 decode keeps scale 1.
        final float scale = Math.min(160f / Math.max(original.getWidth(), original.getHeight()), 1f);
        final Bitmap scaled = Bitmap.createScaledBitmap(
                original,
                Math.max(1, Math.round(original.getWidth() * scale)),
                Math.max(1, Math.round(original.getHeight() * scale)),
                true);
        try {
            // Lower the JPEG quality until the thumbnail fits into 32 KB
            for (int quality = 80; quality >= 20; quality -= 20) {
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, output);
                if (output.size() <= 32 * 1024) {
                    return output.toByteArray();
                }
            }
            // Only qualities 80, 60, 40 and 20 are tried; if even 20 exceeds 32,768 bytes, the
            // share fails.
            throw new IllegalArgumentException("thumbnail_too_large");
        } finally {
            // createScaledBitmap can return the original when the size is unchanged, so that
            // bitmap is recycled only once.
            if (scaled != original) {
                scaled.recycle();
            }
            original.recycle();
        }
    }

    /**
     * Starts sharing an image file to a WeChat chat. The callback gets a map with ok and, on
     * failure, error, plus transaction once a send was attempted. Early rejections call it on the
     * calling thread and later results arrive on the main thread.
     */
    public static void shareImage(final String imagePath, final Consumer<Map<String, Object>> callback) {
        if (MemoApplication.wxApi == null || !MemoApplication.wxApi.isWXAppInstalled()) {
            shareLog("unavailable apiReady=" + (MemoApplication.wxApi != null));
            callback.accept(shareResult(false, "wechat_not_installed"));
            return;
        }
        // The flag is released in sendShareRequest, which the worker always schedules unless it
        // dies of a non-Exception throwable.
        if (!SHARE_PREPARING.compareAndSet(false, true)) {
            shareLog("rejected busy");
            callback.accept(shareResult(false, "busy"));
            return;
        }
        // The transaction id names the cached file and appears in the logs and the result, so a
        // later SDK response can be matched to this share.
        final String transaction = "memo_image_" + System.currentTimeMillis();
        final long startTime = SystemClock.elapsedRealtime();
        final Thread worker = new Thread(
                new ShareTask(imagePath, transaction, startTime, callback),
                "memo-wechat-share");
        worker.start();
    }

    static void prepareShareImage(final String imagePath, final String transaction,
                                  final long startTime, final Consumer callback) {
        SendMessageToWX.Req req = null;
        try {
            File source = new File(imagePath);
            // Non-files, empty files and anything over 25 MB (26,214,400 bytes) are rejected
            // before reading.
            if (!source.isFile() || source.length() == 0 || source.length() > 25L * 1024 * 1024) {
                throw new IllegalArgumentException("image_invalid");
            }
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (FileInputStream input = new FileInputStream(source)) {
                byte[] part = new byte[8 * 1024];
                int length;
                while ((length = input.read(part)) != -1) {
                    buffer.write(part, 0, length);
                }
            }
            final byte[] bytes = buffer.toByteArray();
            // The full image travels as a content URI to the cached copy, and only the thumbnail
            // bytes are embedded in the message.
            final Uri imageUri = prepareShareFile(bytes, transaction);

            final WXImageObject image = new WXImageObject();
            image.imagePath = imageUri.toString();
            // Hashes of the full image and of the thumbnail go into the message alongside their
            // data.
            image.imgDataHash = sha256(bytes);
            final WXMediaMessage message = new WXMediaMessage(image);
            message.thumbData = shareThumbnail(bytes);
            message.thumbDataHash = sha256(message.thumbData);

            req = new SendMessageToWX.Req();
            req.transaction = transaction;
            // WXSceneSession sends the message to a chat conversation.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = message;
            shareLog("prepared transaction=" + transaction
                    + " imageBytes=" + bytes.length
                    + " thumbBytes=" + message.thumbData.length
                    + " transport=content_uri inlineImageBytes=0"
                    + " package=" + MemoApplication.getInstance().getPackageName()
                    + " appId=YOUR_WECHAT_APP_ID"
                    + " elapsedMs=" + (SystemClock.elapsedRealtime() - startTime));
        } catch (Exception e) {
            // Any Exception leaves req null but still falls through to the post below, so the flag
            // is released and the caller gets share_failed.
            shareLog("prepare_failed transaction=" + transaction
                    + " error=" + e);
        }

        // The send step runs on the main thread through a mode-0 ShareTask.
        new Handler(Looper.getMainLooper()).post(
                new ShareTask(req, transaction, startTime, callback));
    }

    static void sendShareRequest(final SendMessageToWX.Req req, final String transaction,
                                 final long startTime, final Consumer callback) {
        // Clears the busy flag first, so a failure below still lets the next share start.
        SHARE_PREPARING.set(false);
        boolean accepted = false;
        try {
            // A null request from a failed preparation, or a missing API, counts as not accepted.
            accepted = req != null && MemoApplication.wxApi != null
                    && MemoApplication.wxApi.sendReq(req);
        } catch (Exception e) {
            shareLog("send_exception transaction=" + transaction
                    + " error=" + e);
        }
        shareLog("send_result transaction=" + transaction
                + " accepted=" + accepted
                + " elapsedMs=" + (SystemClock.elapsedRealtime() - startTime));
        final Map<String, Object> result = shareResult(accepted, "share_failed");
        result.put("transaction", transaction);
        callback.accept(result);
    }

    /**
     * ok true gives {ok=true}; ok false adds the given code, e.g. {ok=false, error=busy}.
     */
    private static Map<String, Object> shareResult(final boolean ok, final String error) {
        final Map<String, Object> result = new HashMap<>();
        result.put("ok", ok);
        if (!ok) {
            result.put("error", error);
        }
        return result;
    }

    /**
     * Each share log line goes to LogUtils under the MemoWechatShare tag and, with a prefix, to
     * LogWriter.
     */
    private static void shareLog(final String message) {
        final String line = "[MemoWechatShare] " + message;
        LogUtils.i("MemoWechatShare", message);
        LogWriter.write(line);
    }
}
