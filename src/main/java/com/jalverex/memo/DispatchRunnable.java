/*
 * Packs one deferred action into a Runnable: the int kind chooses which of twelve numbered cases
 * run() takes, and target and argument are cast to the types that case needs before the matching
 * helper is called. Any kind outside 0 to 11 falls to the default case, which reads a value from a
 * ValueProvider target and hands it to a ValueConsumer argument.
 */
package com.jalverex.memo;

import activity.BackPressDispatcher;
import activity.LifecycleActivity;

import android.view.View;

import androidx.fragment.app.N_2;

import app.channel.ApiRegistrar;
import app.channel.RequestDispatcher;

import callbacks.LambdaCallback;

import com.facebook.appevents.aam.MetadataViewObserver;
import com.umeng.analytics.pro.A_2;
import com.jalverex.memo.account.AccountCallback;
import com.jalverex.memo.account.AccountClient;
import com.jalverex.memo.base.BaseActivity;
import com.jalverex.memo.record.OpusSegmentFile;
import com.jalverex.memo.record.OpusUploadQueue;
import com.jalverex.memo.rtvt.RecordSessionController;

import executor.SerialExecutor;

import function.ValueConsumer;

import io.flutter.view.b_2;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import lifecycle.DispatcherObserver;

import messaging.ChannelCodec;
import messaging.ChannelMessenger;
import messaging.ChannelResult;

import org.json.JSONObject;

import provider.ValueProvider;

import webview.InstanceRegistry;
import webview.JsChannel;
import webview.JsChannelApi;

public final class DispatchRunnable implements Runnable {
    /**
     * kind selects the case in run(). Because target and argument are untyped, a kind paired with
     * objects of the wrong classes only fails, with ClassCastException, once run() executes. For
     * example, kind 3 needs an AccountCallback and a JSONObject and passes both to
     * AccountClient.notifySuccess.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(final int kind, final Object target, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final ValueProvider provider = (ValueProvider)this.target;
                ((ValueConsumer)this.argument).accept(provider.get());
                return;
            }
            case 0: {
                CalendarEventsPlugin.completeResult((MainActivity)this.target, (ChannelResult)this.argument);
                return;
            }
            case 1: {
                MemoNativePlugin.sendEvent((MemoNativePlugin)this.target, (Map)this.argument);
                return;
            }
            case 2: {
                AccountClient.notifyError((AccountCallback)this.target, (String)this.argument);
                return;
            }
            case 3: {
                AccountClient.notifySuccess((AccountCallback)this.target, (JSONObject)this.argument);
                return;
            }
            case 4: {
                BaseActivity.runShowLoading((BaseActivity)this.target, (String)this.argument);
                return;
            }
            case 5: {
                OpusUploadQueue.endSession((OpusUploadQueue)this.target, (String)this.argument);
                return;
            }
            case 6: {
                OpusUploadQueue.pollJob((OpusUploadQueue)this.target, (OpusSegmentFile)this.argument);
                return;
            }
            case 7: {
                RecordSessionController.notifyListenersStartFailed((RecordSessionController)this.target, (String)this.argument);
                return;
            }
            case 8: {
                final N_2 host = (N_2)this.target;
                final BackPressDispatcher dispatcher = (BackPressDispatcher)this.argument;
                // The host is cast to LifecycleActivity as well as N_2, so the target must be both
                // types; the DispatcherObserver of kind 1 then gets the dispatcher and the host.
                host.getLifecycle().addObserver(new DispatcherObserver(1, dispatcher, (LifecycleActivity)host));
                return;
            }
            case 9: {
                final SerialExecutor executor = (SerialExecutor)this.target;
                final Runnable job = (Runnable)this.argument;
                // finally makes the executor schedule its next job even if this one throws, so a
                // single failing job can't stall the serial queue; the exception still propagates
                // out of run().
                try {
                    job.run();
                }
                finally {
                    executor.scheduleNext();
                }
                return;
            }
            case 10: {
                final JsChannel channel = (JsChannel)this.target;
                final String message = (String)this.argument;
                final JsChannelApi api = channel.api;
                final LambdaCallback callback = new LambdaCallback(5);
                final ApiRegistrar registrar = api.registrar;
                // The channel must still be registered with the instance manager; if it isn't,
                // nothing is sent and an error is reported instead.
                if (!((InstanceRegistry)registrar.instanceManager).containsInstance(channel)) {
                    A_2.q("missing-instance-error", "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.", "");
                }
                else {
                    final ChannelMessenger messenger = (ChannelMessenger)registrar.messenger;
                    final ChannelCodec codec = registrar.getCodec();
                    final String channelName = "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage";
                    final RequestDispatcher requestDispatcher = new RequestDispatcher(messenger, channelName, codec, null, 22);
                    // The request carries the channel instance followed by the message text, in
                    // that order, over the postMessage channel name.
                    final List args = CollectionsKt.listOf(channel, message);
                    final b_2 reply = new b_2(7, callback);
                    requestDispatcher.send(args, reply);
                }
                return;
            }
            case 11: {
                MetadataViewObserver.a((View)this.target, (MetadataViewObserver)this.argument);
                return;
            }
        }
    }
}
