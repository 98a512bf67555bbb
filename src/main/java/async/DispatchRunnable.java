/*
 * Packs a deferred action into one Runnable: three untyped payload slots plus an integer, with
 * run() casting the slots to whatever types that kind needs before acting. The kinds cover error
 * replies, period queue updates, load event delivery, fragment view transition cleanup, plain
 * forwarding to static helpers, starting an emoji font load, and sending WebView client callbacks
 * over a message channel. OneShotCallback.fail posts kind 0 on the main thread. A payload that
 * does not match its kind throws ClassCastException when run() casts it.
 */
package async;

import analytics.AnalyticsCollector;

import app.channel.ProxyRegistrar;
import app.channel.RequestDispatcher;

import collect.FrozenArrayList;
import collect.FrozenList;
import collect.FrozenListBuilder;

import dispatch.ListenerEntry;

import emojicompat.FontConfig;

import emojiconfig.DefaultConfigFactory;

import emojisupport.FontLoadTask;

import exo.PlayerEngine;
import exo.PlayerListenerBridge;

import fontload.FontMetadataLoader;
import fontload.LoaderCallback;
import fontload.MetadataLoader;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import lang.ValueHolder;

import media.LoadInfo;
import media.MediaEventListener;
import media.PeriodId;

import messaging.Codec;
import messaging.Messenger;
import messaging.ReplySink;

import playerapi.PlaybackHandle;

import replies.ReplyAction;

import timeline.TimelinePeriod;

import tracking.PeriodQueueTracker;

import webview.ProxyInstances;
import webview.WebViewClientApi;
import webview.WebViewClientProxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.G0_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.u0_2;
import androidx.fragment.app.z0_2;

import com.alicom.fusion.auth.FusionAuthProxy;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;
import com.facebook.appevents.iap.InAppPurchaseAutoLogger;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.bolts.CancellationToken;
import com.facebook.bolts.Task;
import com.facebook.bolts.TaskCompletionSource;
import com.facebook.login.CustomTabLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.facebook.login.NativeAppLoginMethodHandler;
import com.umeng.analytics.pro.A_2;
import com.jalverex.memo.login.Alifusion;
import com.jalverex.memo.login.LoginCallback;
import com.jalverex.memo.net.ApiCallback;
import com.jalverex.memo.net.ApiClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

// Runs one of several posted actions; kind selects which one.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * What each slot holds depends on kind; for kind 0 the slots are the reply target, the error
     * code and the error message.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    ReplySink sink = (ReplySink) first;
                    String code = (String) second;
                    String message = (String) third;
                    // A null target is skipped; OneShotCallback.fail passes whatever callback it
                    // held, which is null if it was constructed with null.
                    if (sink != null) {
                        sink.error(code, message, null);
                    }

                    return;
                }
            case 1:
                {
                    PlayerListenerBridge bridge = (PlayerListenerBridge) first;
                    FrozenListBuilder builder = (FrozenListBuilder) second;
                    PeriodId readingId = (PeriodId) third;
                    AnalyticsCollector collector = bridge.analyticsCollector;
                    // The queue is copied into the tracker even when it is empty, replacing any
                    // previous queue.
                    FrozenArrayList queue = builder.build();
                    PeriodQueueTracker tracker = collector.queueTracker;
                    PlaybackHandle player = collector.player;
                    player.getClass();
                    tracker.getClass();
                    tracker.queue = FrozenList.copyOf(queue);
                    // The playing and reading ids change only for a non-empty queue. For example,
                    // with queue [A, B] and readingId B, playing becomes A and reading becomes B;
                    // an empty queue leaves both as they were.
                    if (!queue.isEmpty()) {
                        tracker.playingPeriodId = (PeriodId) queue.get(0);
                        // getClass() acts as a null check here, throwing NullPointerException
                        // before a null reading id can be stored.
                        readingId.getClass();
                        tracker.readingPeriodId = readingId;
                    }
                    // The current period is resolved only when none is set yet. It must come after
                    // the queue and playing id are stored, because it is passed both of them.
                    if ((PeriodId) tracker.currentPeriodId == null) {
                        tracker.currentPeriodId = PeriodQueueTracker.resolveCurrentPeriod(player,
                                (FrozenList) tracker.queue, (PeriodId) tracker.playingPeriodId,
                                (TimelinePeriod) tracker.period);
                    }
                    // The refresh runs on every call, after the queue fields are settled, against
                    // the player's current timeline.
                    tracker.refresh(((PlayerEngine) player).currentTimeline());
                    return;
                }
            case 2:
                {
                    ListenerEntry entry = (ListenerEntry) first;
                    Object listener = second;
                    LoadInfo info = (LoadInfo) third;
                    ((MediaEventListener) listener).onLoadEvent(entry.windowIndex, entry.periodId, info);
                }

                break;
            case 3:
                {
                    ViewGroup container = (ViewGroup) first;
                    View view = (View) second;
                    androidx.fragment.app.e_2 owner = (androidx.fragment.app.e_2) third;
                    // Both null checks run before any view work, so a null container or owner
                    // throws before the transition is ended.
                    Intrinsics.checkNotNullParameter(container, "$container");
                    Intrinsics.checkNotNullParameter(owner, "this$0");
                    container.endViewTransition(view);
                    owner.c.a.c(owner);
                }

                break;
            case 4:
                {
                    G0_2 inInfo = (G0_2) first;
                    G0_2 outInfo = (G0_2) second;
                    o_2 record = (o_2) third;
                    // record.o picks which fragment's enter transition callback is read: the
                    // outgoing one when set, the incoming one otherwise. Both fragments are
                    // null-checked first, so a missing one throws.
                    androidx.fragment.app.I_2 inFragment = inInfo.c;
                    androidx.fragment.app.I_2 outFragment = outInfo.c;
                    boolean popped = record.o;
                    z0_2 impl = u0_2.a;
                    Intrinsics.checkNotNullParameter(inFragment, "inFragment");
                    Intrinsics.checkNotNullParameter(outFragment, "outFragment");
                    if (popped) {
                        outFragment.getEnterTransitionCallback();
                    } else {
                        inFragment.getEnterTransitionCallback();
                    }
                }

                break;
            case 5:
                // Kinds 5 through 11 only cast the three slots and pass them, in order, to one
                // static method each.
                InAppPurchaseAutoLogger.a((ValueHolder) first, (InAppPurchaseUtils.BillingClientVersion) second,
                        (Context) third);
                break;
            case 6:
                Task.Companion.a((CancellationToken) first, (TaskCompletionSource) second, (Callable) third);
                break;
            case 7:
                CustomTabLoginMethodHandler.c((CustomTabLoginMethodHandler) first, (LoginClient.Request) second,
                        (Bundle) third);
                break;
            case 8:
                NativeAppLoginMethodHandler.c((NativeAppLoginMethodHandler) first, (LoginClient.Request) second,
                        (Bundle) third);
                break;
            case 9:
                Alifusion.startLoginFlow((Alifusion) first, (Activity) second, (LoginCallback) third);
                break;
            case 10:
                ApiClient.invokeSuccess((ApiCallback) first, (String) second, (JSONObject) third);
                break;
            case 11:
                FusionAuthProxy.a((FusionAuthProxy) first, (String) second, (AlicomFusionAuthToken) third);
                break;
            case 12:
                FontLoadTask task = (FontLoadTask) first;
                android.support.v4.media.session.b_2 loadCallback = (android.support.v4.media.session.b_2) second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) third;

                try {
                    // A null config is turned into an exception so that it takes the same failure
                    // path as any other load error.
                    FontConfig config = DefaultConfigFactory.create(task.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    FontMetadataLoader loader = (FontMetadataLoader) (MetadataLoader) config.loader;
                    // The executor is stored under the loader's own lock before load is called, so
                    // the loader already holds it when loading begins.
                    synchronized (loader.lock) {
                        loader.executor = executor;
                    }

                    ((MetadataLoader) config.loader).load(new LoaderCallback(loadCallback, executor));
                } catch (Throwable error) {
                    loadCallback.R(error);
                    executor.shutdown();
                }
                break;
            case 13:
                {
                    WebViewClientProxy proxy = (WebViewClientProxy) first;
                    WebView view = (WebView) second;
                    ClientCertRequest request = (ClientCertRequest) third;
                    WebViewClientApi api = proxy.api;
                    ReplyAction action = new ReplyAction(7);
                    api.getClass();
                    Intrinsics.checkNotNullParameter(view, "viewArg");
                    Intrinsics.checkNotNullParameter(request, "requestArg");
                    ProxyRegistrar registrar = api.registrar;
                    registrar.getClass();
                    // The callback is forwarded only for a proxy the instance manager still
                    // contains. Otherwise A_2.q receives a missing-instance code and message, and
                    // nothing is sent.
                    if (!((ProxyInstances) registrar.instanceManager).contains(proxy)) {
                        A_2.q("missing-instance-error",
                                "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                                "");
                        int code = WebViewClientProxy.code;
                    } else {
                        Messenger messenger = (Messenger) registrar.messenger;
                        Codec codec = registrar.codec();
                        // The message carries the proxy, the web view and the certificate request,
                        // in that order, on a channel named for onReceivedClientCertRequest.
                        new RequestDispatcher(messenger,
                                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                                codec, null, 22).send(CollectionsKt.listOf(proxy, view, request),
                                        new io.flutter.view.b_2(28, action));
                    }
                }
                break;
            default:
                {
                    // Every kind not matched above lands here, so any value outside 0 to 13 is
                    // treated as a requestLoading callback.
                    WebViewClientProxy proxy = (WebViewClientProxy) first;
                    WebView view = (WebView) second;
                    WebResourceRequest request = (WebResourceRequest) third;
                    WebViewClientApi api = proxy.api;
                    ReplyAction action = new ReplyAction(7);
                    api.getClass();
                    Intrinsics.checkNotNullParameter(view, "webViewArg");
                    Intrinsics.checkNotNullParameter(request, "requestArg");
                    ProxyRegistrar registrar = api.registrar;
                    registrar.getClass();
                    if (!((ProxyInstances) registrar.instanceManager).contains(proxy)) {
                        A_2.q("missing-instance-error",
                                "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                                "");
                        int code = WebViewClientProxy.code;
                    } else {
                        Messenger messenger = (Messenger) registrar.messenger;
                        Codec codec = registrar.codec();
                        // Follows the same flow as kind 13, but the channel is named for
                        // requestLoading and the list carries the resource request.
                        new RequestDispatcher(messenger,
                                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null,
                                22).send(CollectionsKt.listOf(proxy, view, request), new io.flutter.view.b_2(29, action));
                    }
                }
                break;
        }

    }
}
