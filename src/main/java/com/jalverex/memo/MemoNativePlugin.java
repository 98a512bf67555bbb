/*
 * Bridges the Flutter side to native login, local session storage, device utilities and the
 * recording services. Companion.register builds one plugin instance and installs method handlers
 * for the auth, session, device and record channels. It also installs two event streams, and a
 * result hook that finishes a pending one-click login. That one instance is also the listener for
 * the recording controller and the RTVT push dispatcher. Each callback from those is turned into a
 * map and posted on the UI thread to whichever Dart subscriber currently holds the event sink.
 */
package com.jalverex.memo;

import D0.BinaryMessenger;

import engine.FlutterEngine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.EventChannel;

import com.fpnn.rtvtsdk.RTVTStruct;
import com.jalverex.memo.account.UserInfo;
import com.jalverex.memo.config.ChannelConfig;
import com.jalverex.memo.login.Alifusion;
import com.jalverex.memo.login.FusionHostActivity;
import com.jalverex.memo.login.LoginCallback;
import com.jalverex.memo.login.PrivacyConsentStore;
import com.jalverex.memo.net.SessionManager;
import com.jalverex.memo.rtvt.RecordSessionController;
import com.jalverex.memo.rtvt.RecordingForegroundService;
import com.jalverex.memo.rtvt.RecordingPresenceService;
import com.jalverex.memo.rtvt.RtvtClientManager;
import com.jalverex.memo.rtvt.RtvtPushDispatcher;
import com.jalverex.memo.utils.BackgroundRunSettings;
import com.jalverex.memo.utils.DeviceId;
import com.jalverex.memo.utils.DeviceKey;
import com.jalverex.memo.utils.ProcessExitTrace;
import com.jalverex.memo.web.DocWebActivity;
import com.jalverex.memo.wxapi.WXEntryActivity;

import e5.EventSink;
import e5.MethodChannel;
import e5.MethodResult;
import e5.StreamHandler;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

import kotlin.collections.MapsKt;

/**
 * 原生桥：memo/auth、memo/session、memo/device、memo/record 各通道的 MethodChannel 处理，
 * 以及录音事件桥 memo/record/events 与 presence 事件桥 memo/record/presence。
 */
public final class MemoNativePlugin implements RecordSessionController.Listener, RtvtPushDispatcher.Listener, StreamHandler {

    // ===== 通道名常量 =====
    private static final String RECORD   = "memo/record";
    private static final String RECORD_EVENTS = "memo/record/events";
    private static final String DEVICE   = "memo/device";
    private static final String RECORD_PRESENCE = "memo/record/presence";

    /**
     * Holds register and the channel handlers; a plugin instance is created only inside register.
     */
    public static final Companion Companion = new Companion();

    private final Activity activity;
    /**
     * Set by onListen and cleared by onCancel; sendEvent reads it on the UI thread, so events
     * raised while nobody listens are dropped.
     */
    private EventSink eventSink;

    // 录音控制器与 RTVT 推送分发器的事件经本插件转发到事件桥 memo/record/events
    public MemoNativePlugin(Activity activity) { this.activity = activity; }

    // 一键登录：FusionHostActivity 的请求码及等待其结果的 Dart 回调
    private static final int FUSION_REQ = 7101;
    /**
     * Holds at most one waiting oneClickLogin call, which is answered exactly once: by a newer
     * oneClickLogin marking it replaced, or by the fusion result hook, which clears it first.
     */
    private MethodResult pendingAuthResult;
    // =========================================================================

    /** 本地会话通道：保存/恢复/清除会话与隐私同意状态。 */
    private static final String SESSION  = "memo/session";
    /** 登录通道：一键登录、微信登录与分享。 */
    private static final String AUTH     = "memo/auth";
    /**
     * Handed to Alifusion.bindHost instead of getting a handler here, so native login code can
     * exchange calls with Dart on it directly.
     */
    private static final String AUTH_HOST = "memo/auth/host";

    public static final class Companion {

        private Companion() {}

        /**
         * Wires everything for one engine: one plugin instance serves as controller listener, push
         * listener, record-events stream handler and holder of the pending login, so all of these
         * share one event sink and one pending result.
         */
        public final void register(MainActivity activity, FlutterEngine engine) {
            MemoNativePlugin self = new MemoNativePlugin(activity);
            CalendarEventsPlugin.INSTANCE.register(activity, engine);
            // 录音状态/识别文本 → 事件桥
            RecordSessionController.INSTANCE.addListener(self);
            // From here on, recognition pushes are delivered to the same emit path as state
            // changes.
            RtvtClientManager.INSTANCE.pushDispatcher().setListener(self);

            BinaryMessenger messenger = engine.dartExecutor.binaryMessenger;
            // 号码认证原生宿主通道
            Alifusion.INSTANCE.bindHost(new MethodChannel(messenger, AUTH_HOST));
            new MethodChannel(messenger, AUTH).setMethodCallHandler((call, result) -> {
                Alifusion ali = Alifusion.INSTANCE;
                String m = call.method;
                if (m != null) {
                    switch (m) {
                        case "oneClickLogin": {
                            // Without a SIM the host activity is never started; Dart gets ok=false
                            // with fallbackPhone=true so it can switch to phone-number login.
                            if (!hasSim(activity)) {
                                ali.log("skip no sim");
                                result.success(MapsKt.mapOf(
                                        new Pair("ok", false),
                                        new Pair("fallbackPhone", true),
                                        new Pair("error", "no_sim")));
                                return;
                            }
                            // 之前未完成的请求以 replaced 结束
                            MethodResult prev = self.pendingAuthResult;
                            // Both launches use FUSION_REQ, so whichever activity result arrives
                            // first answers the newest call; a later result then finds no pending
                            // call and is just consumed.
                            if (prev != null) {
                                ali.log("start replace pending");
                                prev.success(MapsKt.mapOf(new Pair("ok", false), new Pair("cancelled", true), new Pair("error", "replaced")));
                            }
                            ali.log("start");
                            self.pendingAuthResult = result;
                            // The privacyChecked extra is true only when Dart sent exactly Boolean
                            // true; a missing or non-boolean argument becomes false.
                            activity.startActivityForResult(
                                    new Intent(activity, FusionHostActivity.class)
                                            .putExtra("privacyChecked", Boolean.TRUE.equals(call.argument("privacyChecked"))),
                                    FUSION_REQ);
                            return;
                        }
                        case "prefetchFusion":
                            // Warming the login SDK happens only for the domestic channel, but the
                            // call is answered with null either way.
                            if (ChannelConfig.isDomestic()) {
                                ali.warm(activity);
                            }
                            result.success(null);
                            return;
                        case "getChannel":
                            result.success(ChannelConfig.getChannel());
                            return;
                        case "wechatLogin":
                            // On success the account is persisted before replying, so a following
                            // session call already sees the logged-in user; errors are reported as
                            // ok=false with a null message turned into "".
                            WXEntryActivity.loginWeixin(new LoginCallback() {
                                @Override
                                public void onSuccess(JSONObject accountData, int loginType) {
                                    SessionManager.saveFromAccount(accountData, loginType);
                                    result.success(MapsKt.mapOf(new Pair("ok", true), new Pair("loginType", loginType), new Pair("user", accountData.toString())));
                                }

                                @Override
                                public void onError(String error) {
                                    result.success(MapsKt.mapOf(new Pair("ok", false), new Pair("error", error == null ? "" : error)));
                                }
                            });
                            return;
                        case "wechatShareImage": {
                            String imagePath = (String) call.argument("imagePath");
                            // The share outcome r from WXEntryActivity is passed to Dart
                            // unchanged; a missing path is sent as "".
                            WXEntryActivity.shareImage(imagePath == null ? "" : imagePath, r -> result.success(r));
                            return;
                        }
                    }
                }
                result.notImplemented();
            });

            // 本地会话桥：Dart 登录成功后由原生持久化会话
            new MethodChannel(messenger, SESSION).setMethodCallHandler((call, result) -> {
                // A null method name is mapped to "" so the switch cannot throw and falls through
                // to notImplemented.
                switch (call.method == null ? "" : call.method) {
                    case "save": {
                        String user = (String) call.argument("user");
                        JSONObject account;
                        try {
                            // A missing user argument is parsed as an empty object; malformed JSON
                            // escapes the handler as the original JSONException via
                            // rethrowUnchecked.
                            account = new JSONObject(user == null ? "{}" : user);
                        } catch (JSONException e) {
                            throw rethrowUnchecked(e);
                        }
                        Integer loginType = (Integer) call.argument("loginType");
                        // A missing loginType is stored as -1. All three session operations reply
                        // with a fresh sessionMap snapshot taken after the change.
                        SessionManager.saveFromAccount(account,
                                loginType == null ? -1 : loginType.intValue());
                        result.success(sessionMap());
                        return;
                    }
                    case "restore":
                        SessionManager.restore();
                        result.success(sessionMap());
                        return;
                    case "clear":
                        SessionManager.clear();
                        result.success(sessionMap());
                        return;
                    case "setPrivacyAgreed":
                        PrivacyConsentStore.setAgreed(Boolean.TRUE.equals(call.argument("agreed")));
                        result.success(null);
                        return;
                    case "privacyAgreed":
                        result.success(PrivacyConsentStore.hasAgreed());
                        return;
                }
                result.notImplemented();
            });

            // 设备通道：进程退出痕迹、网页、设备标识与密钥、后台保活设置、版本信息
            new MethodChannel(messenger, DEVICE).setMethodCallHandler((call, result) -> handleDeviceCall(activity, call, result));

            // 录音控制通道：前台录音服务与常驻 presence 服务
            new MethodChannel(messenger, RECORD).setMethodCallHandler((call, result) -> handleRecordCall(activity, call, result));

            // 事件桥：录音控制器 push → Dart
            new EventChannel(messenger, RECORD_EVENTS).setStreamHandler(self);
            // presence 事件桥：采集停止 / 麦克风静音 → Dart
            new EventChannel(messenger, RECORD_PRESENCE).setStreamHandler(new StreamHandler() {
                @Override public void onListen(Object args, EventSink sink) {
                    // Only one silence listener is registered at a time; each callback hops to the
                    // UI thread before using the sink captured for this subscription.
                    RecordingPresenceService.setMicSilenceListener(new RecordingPresenceService.MicSilenceListener() {
                        @Override public void onCaptureStopped() {
                            activity.runOnUiThread(() -> {
                                if (sink != null) sink.success(MapsKt.mapOf(new Pair("captureStopped", true)));
                            });
                        }
                        @Override public void onMicSilenced(boolean silent) {
                            activity.runOnUiThread(() -> {
                                if (sink != null) sink.success(MapsKt.mapOf(new Pair("silenced", silent)));
                            });
                        }
                    });
                }
                @Override public void onCancel(Object args) {
                    // Clearing the listener stops presence events from reaching a sink that Dart
                    // has cancelled.
                    RecordingPresenceService.setMicSilenceListener(null);
                }
            });
            // FusionHostActivity 的结果回传给等待中的 oneClickLogin 调用
            activity.setFusionResultHandler((req, code, data) -> {
                // Returning false leaves other request codes to other handlers; true marks the
                // result as consumed even when no call is waiting.
                if (req != FUSION_REQ) return false;
                MethodResult pending = self.pendingAuthResult;
                self.pendingAuthResult = null;
                if (pending == null) return true;
                // Success needs both RESULT_OK and a data Intent; a missing account_json becomes
                // "{}" and a missing login_type becomes 0.
                if (code == Activity.RESULT_OK && data != null) {
                    String userJson = data.getStringExtra("account_json");
                    if (userJson == null) userJson = "{}";
                    int loginType = data.getIntExtra("login_type", 0);
                    try {
                        SessionManager.saveFromAccount(new JSONObject(userJson), loginType);
                    } catch (JSONException e) {
                        throw rethrowUnchecked(e);
                    }
                    Alifusion.INSTANCE.log("finish ok=true cancelled=false error=");
                    pending.success(MapsKt.mapOf(new Pair("ok", true), new Pair("fallbackPhone", false), new Pair("loginType", loginType), new Pair("user", userJson)));
                } else {
                    String error = data == null ? "" : data.getStringExtra("error");
                    if (error == null) error = "";
                    // For example, a cancelled result whose data has fallback_phone=true yields
                    // ok=false, fallbackPhone=true and logs cancelled=false; with no data every
                    // flag is false and every string is "".
                    boolean fallbackPhone = data != null && data.getBooleanExtra("fallback_phone", false);
                    Alifusion.INSTANCE.log("finish ok=false cancelled=" + !fallbackPhone + " error=" + error);
                    pending.success(MapsKt.mapOf(new Pair("ok", false), new Pair("fallbackPhone", fallbackPhone), new Pair("exitApp", data != null && data.getBooleanExtra("exit_app", false)), new Pair("thirdParty", data == null ? "" : data.getStringExtra("third_party") == null ? "" : data.getStringExtra("third_party")), new Pair("error", error)));
                }
                return true;
            });
        }

        /**
         * Each case answers exactly once; an unknown or null method name reaches notImplemented.
         */
        static void handleDeviceCall(MainActivity activity, messaging.ChannelCall call, MethodResult result) {
                String m = call.method;
                if (m != null) {
                    switch (m) {
                        case "openWeb": {
                            String title = (String) call.argument("title");
                            if (title == null) title = "";
                            String url = (String) call.argument("url");
                            if (url == null) url = "";
                            // 空地址 → false
                            if (url.isEmpty()) { result.success(false); return; }
                            DocWebActivity.open(activity, title, url);
                            result.success(true);
                            return;
                        }
                        case "consumeProcessExit":
                            result.success(ProcessExitTrace.consume(activity));
                            return;
                        case "noteProcessAlive":
                            // The recording flag is true only for an explicit Boolean true from
                            // Dart.
                            ProcessExitTrace.noteAlive(activity, Boolean.TRUE.equals(call.argument("recording")));
                            result.success(null);
                            return;
                        case "getId":
                            result.success(DeviceId.get());
                            return;
                        case "backgroundVendor":
                            result.success(BackgroundRunSettings.INSTANCE.vendor());
                            return;
                        case "openBackgroundSettings":
                            // 打开厂商的后台/自启动设置页
                            result.success(BackgroundRunSettings.INSTANCE.openVendorSettings(activity));
                            return;
                        case "batteryUnrestricted":
                            // 当前是否在系统电池优化白名单中
                            result.success(RecordingPresenceService.isBatteryUnrestricted(activity));
                            return;
                        case "requestBatteryUnrestricted":
                            // 请求加入电池优化白名单
                            result.success(BackgroundRunSettings.INSTANCE.requestBatteryUnrestricted(activity));
                            return;
                        case "saveDeviceKeys":
                            // Either key may be null if Dart omitted it; the values are passed to
                            // DeviceKey.save as received.
                            DeviceKey.save((String) call.argument("publicKey"),
                                    (String) call.argument("privateKey"));
                            result.success(null);
                            return;
                        case "loadDeviceKeys":
                            result.success(DeviceKey.load());
                            return;
                        case "devicePublicKey":
                            // Reads the same store as loadDeviceKeys and returns only its
                            // publicKey entry.
                            result.success(DeviceKey.load().get("publicKey"));
                            return;
                        case "getVersion":
                            result.success(BuildConfig.VERSION_NAME);
                            return;
                        case "getBuild":
                            result.success("80");
                            return;
                    }
                }
                result.notImplemented();
        }

        /**
         * Start and stop only ask the foreground service to act and answer null at once; actual
         * progress arrives later through the record events stream.
         */
        static void handleRecordCall(MainActivity activity, messaging.ChannelCall call, MethodResult result) {
                switch (call.method == null ? "" : call.method) {
                    case "start":
                        RecordingForegroundService.start(activity);
                        result.success(null);
                        return;
                    case "stop":
                        RecordingForegroundService.stop(activity);
                        result.success(null);
                        return;
                    case "state":
                        // Gives the same snapshot as emitState minus the reconnecting flag, for
                        // callers that poll instead of listening.
                        result.success(MapsKt.mapOf(
                                new Pair("state", RecordSessionController.INSTANCE.state().name()),
                                new Pair("recording", RecordSessionController.INSTANCE.isRecording()),
                                new Pair("starting", RecordSessionController.INSTANCE.isStarting()),
                                new Pair("elapsed", RecordSessionController.INSTANCE.elapsedSeconds()),
                                new Pair("sessionStartMs", RecordSessionController.INSTANCE.sessionStartMs())));
                        return;
                    case "presenceStart": {
                        // 启动 presence 服务，并回传电池优化状态
                        RecordingPresenceService.start(activity);
                        // "ignored" means the app is on the battery-optimization whitelist and
                        // "optimized" means it is not, checked right after the service is asked to
                        // start.
                        String batteryOpt = RecordingPresenceService.isBatteryUnrestricted(activity)
                                ? "ignored" : "optimized";
                        result.success(MapsKt.mapOf(new Pair("batteryOpt", batteryOpt)));
                        return;
                    }
                    case "presenceStop":
                        RecordingPresenceService.stop(activity);
                        result.success(null);
                        return;
                    case "presenceNoteBaseline":
                        RecordingPresenceService.noteCaptureBaseline(activity);
                        result.success(null);
                        return;
                    case "presenceArmCapture":
                        RecordingPresenceService.armCaptureWatch(activity);
                        result.success(null);
                        return;
                    case "presenceDisarmCapture":
                        RecordingPresenceService.disarmCaptureWatch();
                        result.success(null);
                        return;
                    case "presenceClearInterrupted":
                        RecordingPresenceService.clearInterrupted(activity);
                        result.success(null);
                        return;
                    case "presenceResetClock": {
                        // 以录音起始时间重置 presence 计时；非数字参数按 0 处理
                        Object t = call.argument("sessionStartMs");
                        // Dart integers arrive as Integer or Long depending on size (a millisecond
                        // timestamp such as 1700000000000 exceeds Integer); any other Number is
                        // truncated by longValue, and null or a non-number becomes 0.
                        long ts = t instanceof Integer i ? i
                                : t instanceof Long l ? l
                                : t instanceof Number n ? n.longValue()
                                : 0L;
                        RecordingPresenceService.resetClock(activity, ts);
                        result.success(null);
                        return;
                    }
                }
                result.notImplemented();
        }

        /**
         * Treats any slot whose state is not SIM_STATE_ABSENT as a SIM, so locked or unknown
         * states count as present.
         */
        private boolean hasSim(Context context) {
            Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
            if (telephonyManager == null) {
                return false;
            }
            // From Android O each slot is checked; for example, slot 0 absent and slot 1 ready
            // gives true, and a reported slot count of zero gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int phoneCount = telephonyManager.getPhoneCount();
                if (phoneCount <= 0) {
                    return false;
                }
                for (int i = 0; i < phoneCount; i++) {
                    try {
                        if (telephonyManager.getSimState(i) != TelephonyManager.SIM_STATE_ABSENT) {
                            return true;
                        }
                    } catch (RuntimeException e) {
                        // A failure while reading a slot's state counts as a SIM being present, so
                        // one-click login is still attempted.
                        return true;
                    }
                }
                return false;
            }
            // Before Android O only the default slot's state can be read.
            return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
        }

        /**
         * A null token is sent as "" so Dart always receives a string; the user is serialized to a
         * JSON string, not a nested map.
         */
        private Map<String, Object> sessionMap() {
            UserInfo user = SessionManager.getUser();
            return MapsKt.mapOf(new Pair("loggedIn", SessionManager.isLogin()), new Pair("token", Objects.toString(SessionManager.getToken(), "")), new Pair("uid", SessionManager.getUid()), new Pair("user", user.toJson().toString()));
        }

        /** 不经声明地抛出受检异常。 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The unchecked cast to T is erased at runtime, so the original checked exception is
            // thrown unwrapped without being declared.
            throw (T) thrown;
        }
    }

    /**
     * Sending the current state at subscribe time lets a new Dart listener start from a full
     * snapshot instead of waiting for the next change.
     */
    @Override public void onListen(Object args, EventSink sink) {
        eventSink = sink;
        emitState();
    }

    @Override public void onCancel(Object args) { eventSink = null; }

    private void emitState() {
        // A superset of the record channel's state reply, tagged with type "state" so Dart can
        // tell it apart from recognition and stop events on the same stream.
        emit(MapsKt.mapOf(new Pair("type", "state"), new Pair("state", RecordSessionController.INSTANCE.state().name()), new Pair("recording", RecordSessionController.INSTANCE.isRecording()), new Pair("starting", RecordSessionController.INSTANCE.isStarting()), new Pair("elapsed", RecordSessionController.INSTANCE.elapsedSeconds()), new Pair("sessionStartMs", RecordSessionController.INSTANCE.sessionStartMs()), new Pair("reconnecting", RecordSessionController.INSTANCE.isReconnecting())));
    }

    /** 在主线程把事件投递到事件桥（无订阅时静默）。 */
    private void emit(Map<String, Object> event) {
        // Listener callbacks may come from background threads; posting to the UI thread keeps
        // every sink call on the main thread and preserves posting order.
        activity.runOnUiThread(() -> sendEvent(this, event));
    }

    /**
     * The sink is checked when the posted task runs, not when it was queued, so a cancel in
     * between drops the event.
     */
    static void sendEvent(MemoNativePlugin plugin, Map<String, Object> event) {
        if (plugin.eventSink != null) plugin.eventSink.success(event);
    }

    /**
     * Partial recognition results use type "temp"; null language or text become "" so Dart always
     * gets strings.
     */
    @Override public void onRecognizedTemp(long streamId, long startTs, long endTs,
                                           String language, String text, long taskId) {
        emit(MapsKt.mapOf(new Pair("type", "temp"),
                new Pair("streamId", streamId), new Pair("startTs", startTs),
                new Pair("endTs", endTs), new Pair("language", language != null ? language : ""),
                new Pair("text", text != null ? text : ""), new Pair("taskId", taskId)));
    }

    /**
     * Same payload as temp results but typed "final", letting Dart replace the interim text for
     * the same stream and time span.
     */
    @Override public void onRecognizedFinal(long streamId, long startTs, long endTs,
                                            String language, String text, long taskId) {
        emit(MapsKt.mapOf(new Pair("type", "final"),
                new Pair("streamId", streamId), new Pair("startTs", startTs),
                new Pair("endTs", endTs), new Pair("language", language != null ? language : ""),
                new Pair("text", text != null ? text : ""), new Pair("taskId", taskId)));
    }

    /**
     * The failure event is followed by a state snapshot, so Dart sees both the message and the
     * controller's state after the failure, in that order.
     */
    @Override public void onRecordStartFailed(String error) {
        emit(MapsKt.mapOf(new Pair("type", "startFailed"), new Pair("message", error != null ? error : "")));
        emitState();
    }

    @Override public void onRecordStopped(boolean fromError) {
        // The stop message is read from the controller at callback time, and the stop event is
        // followed by a fresh state snapshot.
        String msg = RecordSessionController.INSTANCE.lastStopMessage();
        emit(MapsKt.mapOf(new Pair("type", "stopped"), new Pair("fromError", fromError), new Pair("message", msg != null ? msg : "")));
        emitState();
    }

    @Override public void onRtvtReloginCompleted(boolean success, RTVTStruct.RTVTAnswer answer, int count) {
    }

    /**
     * Plain state transitions carry no payload of their own; the whole snapshot is re-sent each
     * time.
     */
    @Override public void onRecordStateChanged() {
        emitState();
    }

}
