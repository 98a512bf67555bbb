/*
 * Drives the memo/auth channel's WeChat login and image share through the real OpenSDK, with
 * WeChatApp playing WeChat's side. Each test starts the app, agrees to privacy so the WeChat API
 * gets made, and may install WeChat. It then answers the SDK's login request or reads the share
 * request the SDK sent. Logins are judged by the map Dart receives; shares by the request's
 * transaction and the image's content URI, bytes, hash and thumbnail.
 */
package com.jalverex.memo.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.MemoTestBase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import engine.DartSide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WeChat login and WeChat image share, through the real OpenSDK with WeChat played. */
public class WeChatTest extends MemoTestBase {
    /**
     * The path is relative to the module directory the tests run in; the app's own icon serves as
     * a real PNG.
     */
    private static final File IMAGE = new File("src/main/res/mipmap-xxhdpi/icon_login_aggregation_wx.png");

    /** The app started, consent given, the WeChat API made on its thread; WeChat installed. */
    private void startWithWeChat(boolean installed) throws Exception {
        // wxApi is static and outlives a test, so it is cleared to make the await below wait for
        // this start's API.
        MemoApplication.wxApi = null;
        startApp();
        call("memo/session", "setPrivacyAgreed", Map.of("agreed", true));
        await(() -> MemoApplication.wxApi != null);
        if (installed) WeChatApp.install();
    }

    /** Dart asks for a login; WeChat answers the SDK's request (with its state, unless one is given); Dart's result. */
    private Map<?, ?> login(int errCode, String code, String errStr, String state) {
        // invokeMethod returns at once, so WeChat can answer while Dart's call is still pending.
        DartSide.Reply reply = dart.invokeMethod("memo/auth", "wechatLogin", null);
        AtomicReference<Bundle> request = new AtomicReference<>();
        // nextRequest consumes the intent, so the first one found is kept in the reference and not
        // fetched again on later polls.
        await(() -> request.updateAndGet(r -> r != null ? r : WeChatApp.nextRequest()) != null);
        SendAuth.Req req = new SendAuth.Req(request.get());
        assertEquals("snsapi_userinfo", req.scope);
        // Passing a different state stands for an answer to some other request.
        WeChatApp.answerLogin(errCode, code, errStr, state != null ? state : req.state);
        await(() -> reply.done);
        return (Map<?, ?>) reply.value;
    }

    private Map<?, ?> share(String path) {
        return (Map<?, ?>) call("memo/auth", "wechatShareImage", Map.of("imagePath", path)).value;
    }

    @Test
    public void wechatLoginSavesTheAccountSession() throws Exception {
        startWithWeChat(false);
        // Without WeChat the login fails at once and no request is sent.
        assertEquals(Map.of("ok", false, "error", "未安装微信，请先安装微信"),
                call("memo/auth", "wechatLogin", null).value);

        WeChatApp.install();
        Map<?, ?> result = login(BaseResp.ErrCode.ERR_OK, "061abcWx", null, null);
        assertEquals(true, result.get("ok"));
        assertEquals(4, result.get("loginType"));
        // The reply's user JSON carries the token that restore must now hand back.
        JSONObject user = new JSONObject((String) result.get("user"));
        Map<?, ?> session = (Map<?, ?>) call("memo/session", "restore", null).value;
        assertEquals(true, session.get("loggedIn"));
        assertEquals(user.getString("token"), session.get("token"));
    }

    @Test
    public void wechatShareImageSendsTheCachedImageByContentUri() throws Exception {
        startWithWeChat(false);
        // The share reports a code string where the login reports a message.
        assertEquals(Map.of("ok", false, "error", "wechat_not_installed"), share(IMAGE.getPath()));

        WeChatApp.install();
        Map<?, ?> result = share(IMAGE.getPath());
        assertEquals(true, result.get("ok"));
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.nextRequest());
        // The transaction ties Dart's result to the request WeChat received.
        assertEquals(result.get("transaction"), req.transaction);
        WXImageObject image = (WXImageObject) req.message.mediaObject;
        // The copy under cache/wechat_share, by the FileProvider's content URI.
        assertEquals("content://com.jalverex.memo.wechat.fileprovider/wechat_share/"
                + req.transaction + ".png", image.imagePath);
        byte[] bytes = Files.readAllBytes(IMAGE.toPath());
        // WeChat opens it through the provider.
        assertArrayEquals(bytes, RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse(image.imagePath)).readAllBytes());
        // "%064x" pads the hex of the SHA-256 to 64 digits, keeping leading zeros that the
        // BigInteger would drop.
        assertEquals(String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(bytes))), image.imgDataHash);
        // The thumbnail must exist and be no larger than 32 KB.
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
    }

    @Test
    public void wechatLoginCancelAndErrorAnswersReachDart() throws Exception {
        startWithWeChat(true);
        assertEquals(Map.of("ok", false, "error", "已取消微信登录"),
                login(BaseResp.ErrCode.ERR_USER_CANCEL, null, null, null));
        // -4 is ERR_AUTH_DENIED; the message joins the code and errStr with "-".
        assertEquals(Map.of("ok", false, "error", "wechat_login error:-4-auth denied"),
                login(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "auth denied", null));
        // A code answered under another request's state is not exchanged.
        assertEquals(Map.of("ok", false, "error", "wechat_login error:state"),
                login(BaseResp.ErrCode.ERR_OK, "061otherWx", null, "memo_wx_login"));
    }

    @Test
    public void wechatShareRejectsMissingEmptyAndOversizedImages() throws Exception {
        startWithWeChat(true);
        File empty = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.png");
        new FileOutputStream(empty).close();
        File oversized = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(oversized, "rw")) {
            // One byte over 25 MiB; setLength sizes the file without writing its contents.
            file.setLength(25L * 1024 * 1024 + 1);
        }
        for (String path : new String[] {"/no/such.png", empty.getPath(), oversized.getPath()}) {
            Map<?, ?> result = share(path);
            assertEquals(false, result.get("ok"));
            assertEquals("share_failed", result.get("error"));
        }
        // None of the three paths sent anything to WeChat.
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void wechatShareWhilePreparingIsBusy() throws Exception {
        startWithWeChat(true);
        Map<String, String> args = Map.of("imagePath", IMAGE.getPath());
        // Both calls go out before either reply, so the second comes while the first is still
        // being prepared.
        DartSide.Reply first = dart.invokeMethod("memo/auth", "wechatShareImage", args);
        DartSide.Reply second = dart.invokeMethod("memo/auth", "wechatShareImage", args);
        await(() -> first.done && second.done);
        assertEquals(Map.of("ok", false, "error", "busy"), second.value);
        assertEquals(true, ((Map<?, ?>) first.value).get("ok"));
        // Once the first is sent, the next share is taken.
        assertEquals(true, share(IMAGE.getPath()).get("ok"));
    }
}
