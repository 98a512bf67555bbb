/*
 * Defers one of eleven unrelated calls until run, picked by caseId. It can forward an error to a
 * wrapped reply handler or hand a work spec to a processor. It can also call billing-client, view
 * and click-listener helpers, relay four WebView client events over named message channels, or
 * send an error with StringBuilder details. The four generic fields hold that call's arguments,
 * and run casts them to the types its case needs, so each instance must be built with the objects
 * its caseId expects.
 */
package app.channel;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV2V4;
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapperV5V7;
import com.facebook.appevents.iap.InAppPurchaseUtils;
import com.facebook.appevents.suggestedevents.ViewOnClickListener;
import com.umeng.analytics.pro.A_2;
import com.jalverex.memo.login.Alifusion;

import imagesaver.ImageSaver;

import java.util.List;

import messaging.MessageBus;

import org.json.JSONObject;

import webview.InstanceManager;
import webview.ResultAdapter;
import webview.WebViewClientProxy;

import work.WorkCallback;
import work.WorkProcessor;
import work.WorkSpec;

public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch of run; values above 9 reach the default error branch.
     */
    public final int caseId;
    public final Object owner;
    public final Object payload;
    public final Object argument;
    public final Object extra;

    /**
     * Arguments are taken in the order owner, payload, argument, extra, then caseId. ReplyHandler
     * mode 0 uses case 0 here with the code, message and details.
     */
    public TaskRunnable(Object owner, Object payload, Object argument, Object extra, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
        this.payload = payload;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Builds a case 1 task; the job's key is read from owner only when run executes.
     */
    public TaskRunnable(jobs.JobInfo owner, WorkProcessor extra, WorkSpec payload, WorkCallback argument) {
        this.caseId = 1;
        this.owner = owner;
        this.extra = extra;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Builds a case 9 task; extra is taken before argument here, unlike the field order.
     */
    public TaskRunnable(JSONObject owner, String payload, ViewOnClickListener extra, String argument) {
        this.caseId = 9;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (caseId) {
            // owner is the mode 0 ReplyHandler that posted this task. The error goes to its
            // callback on the Handler's thread, with payload as the code, argument as the message
            // and extra as the details.
            case 0:
                ((ReplyHandler) ((ReplyHandler) owner).callback).error((String) payload, (String) argument, extra);
                return;
            // The WorkProcessor in extra gets the job key from owner, the spec in payload and the
            // WorkCallback in argument.
            case 1:
                ((WorkProcessor) extra).process(((jobs.JobInfo) owner).key, (WorkSpec) payload, (WorkCallback) argument);
                return;
            // Cases 2 and 3 pass the same argument layout to the two billing wrappers: owner, a
            // Runnable, a product type and a List.
            case 2:
                InAppPurchaseBillingClientWrapperV2V4.c((InAppPurchaseBillingClientWrapperV2V4) owner, (Runnable) payload, (InAppPurchaseUtils.IAPProductType) argument, (List) extra);
                return;
            case 3:
                InAppPurchaseBillingClientWrapperV5V7.b((InAppPurchaseBillingClientWrapperV5V7) owner, (Runnable) payload, (InAppPurchaseUtils.IAPProductType) argument, (List) extra);
                return;
            case 4:
                // payload must be a TextView, and argument and extra must be Views; they are
                // passed on in that order.
                Alifusion.placeOtherPhoneView((Alifusion) owner, (TextView) payload, (View) argument, (View) extra);
                return;
            case 5:
                WebViewClientProxy formProxy = (WebViewClientProxy) owner;
                WebView webView = (WebView) payload;
                Message dontResendMessage = (Message) argument;
                Message resendMessage = (Message) extra;
                webview.WebViewClientApi formApi = formProxy.api;
                callbacks.DefaultCallback formCallback = new callbacks.DefaultCallback(7);
                // getClass on the api and the registrar throws NullPointerException if either is
                // null. The checkNotNull calls throw for a null argument and name it, so no
                // message is sent with a missing part.
                formApi.getClass();
                Intrinsics.checkNotNull(webView, "viewArg");
                Intrinsics.checkNotNull(dontResendMessage, "dontResendArg");
                Intrinsics.checkNotNull(resendMessage, "resendArg");
                ApiRegistrar formRegistrar = formApi.registrar;
                formRegistrar.getClass();
                // The event is sent only while the proxy is still registered in the
                // InstanceManager. Otherwise the missing-instance-error code and message go to
                // A_2.q, and nothing is sent.
                if (((InstanceManager) formRegistrar.instanceManager).containsInstance(formProxy)) {
                    // The message body lists the proxy first, then the view and the two Message
                    // objects, in that order.
                    new RequestDispatcher((MessageBus) formRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", formRegistrar.codec(), null, 22).send(CollectionsKt.listOf(formProxy, webView, dontResendMessage, resendMessage), new ResultAdapter(4, formCallback));
                } else {
                    A_2.q("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                    int code = WebViewClientProxy.code;
                }
                return;
            // Cases 6 to 8 repeat the form-resubmission steps for SSL, request and HTTP errors.
            // Only the argument types, the checked names, the channel name and the reply adapter
            // differ.
            case 6:
                WebViewClientProxy sslProxy = (WebViewClientProxy) owner;
                WebView sslWebView = (WebView) payload;
                SslErrorHandler sslErrorHandler = (SslErrorHandler) argument;
                SslError sslError = (SslError) extra;
                webview.WebViewClientApi sslApi = sslProxy.api;
                callbacks.DefaultCallback sslCallback = new callbacks.DefaultCallback(7);
                sslApi.getClass();
                Intrinsics.checkNotNull(sslWebView, "viewArg");
                Intrinsics.checkNotNull(sslErrorHandler, "handlerArg");
                Intrinsics.checkNotNull(sslError, "errorArg");
                ApiRegistrar sslRegistrar = sslApi.registrar;
                sslRegistrar.getClass();
                if (((InstanceManager) sslRegistrar.instanceManager).containsInstance(sslProxy)) {
                    // The SslErrorHandler goes into the message after the view and before the
                    // error.
                    new RequestDispatcher((MessageBus) sslRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", sslRegistrar.codec(), null, 22).send(CollectionsKt.listOf(sslProxy, sslWebView, sslErrorHandler, sslError), new ResultAdapter(5, sslCallback));
                } else {
                    A_2.q("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                    int code = WebViewClientProxy.code;
                }
                return;
            case 7:
                WebViewClientProxy requestErrorProxy = (WebViewClientProxy) owner;
                WebView requestErrorWebView = (WebView) payload;
                WebResourceRequest webResourceRequest = (WebResourceRequest) argument;
                WebResourceError webResourceError = (WebResourceError) extra;
                webview.WebViewClientApi requestErrorApi = requestErrorProxy.api;
                callbacks.DefaultCallback requestErrorCallback = new callbacks.DefaultCallback(7);
                requestErrorApi.getClass();
                Intrinsics.checkNotNull(requestErrorWebView, "webViewArg");
                Intrinsics.checkNotNull(webResourceRequest, "requestArg");
                Intrinsics.checkNotNull(webResourceError, "errorArg");
                ApiRegistrar requestErrorRegistrar = requestErrorApi.registrar;
                requestErrorRegistrar.getClass();
                if (((InstanceManager) requestErrorRegistrar.instanceManager).containsInstance(requestErrorProxy)) {
                    // ResultAdapter is built with 1 here, against 4 and 5 in cases 5 and 6. The
                    // callback it wraps is a fresh DefaultCallback(7) in each of these cases.
                    new RequestDispatcher((MessageBus) requestErrorRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", requestErrorRegistrar.codec(), null, 22).send(CollectionsKt.listOf(requestErrorProxy, requestErrorWebView, webResourceRequest, webResourceError), new ResultAdapter(1, requestErrorCallback));
                } else {
                    A_2.q("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                    int code = WebViewClientProxy.code;
                }
                return;
            // Unlike cases 5 to 7, the reply here is wrapped by io.flutter.view.b_2 rather than
            // ResultAdapter.
            case 8:
                WebViewClientProxy httpErrorProxy = (WebViewClientProxy) owner;
                WebView httpErrorWebView = (WebView) payload;
                WebResourceRequest httpErrorRequest = (WebResourceRequest) argument;
                WebResourceResponse webResourceResponse = (WebResourceResponse) extra;
                webview.WebViewClientApi httpErrorApi = httpErrorProxy.api;
                callbacks.DefaultCallback httpErrorCallback = new callbacks.DefaultCallback(7);
                httpErrorApi.getClass();
                Intrinsics.checkNotNull(httpErrorWebView, "webViewArg");
                Intrinsics.checkNotNull(httpErrorRequest, "requestArg");
                Intrinsics.checkNotNull(webResourceResponse, "responseArg");
                ApiRegistrar httpErrorRegistrar = httpErrorApi.registrar;
                httpErrorRegistrar.getClass();
                if (((InstanceManager) httpErrorRegistrar.instanceManager).containsInstance(httpErrorProxy)) {
                    new RequestDispatcher((MessageBus) httpErrorRegistrar.messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", httpErrorRegistrar.codec(), null, 22).send(CollectionsKt.listOf(httpErrorProxy, httpErrorWebView, httpErrorRequest, webResourceResponse), new io.flutter.view.b_2(24, httpErrorCallback));
                } else {
                    A_2.q("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                    int code = WebViewClientProxy.code;
                }
                return;
            // Arguments are passed in the same order the case 9 constructor took them.
            case 9:
                ViewOnClickListener.a((JSONObject) owner, (String) payload, (ViewOnClickListener) extra, (String) argument);
                return;
            // extra must be a StringBuilder, and its text becomes the error details. A null extra
            // throws before the error is sent.
            default:
                ReplyHandler replyHandler = (ReplyHandler) owner;
                String errorCode = (String) payload;
                String errorMessage = (String) argument;
                StringBuilder details = (StringBuilder) extra;
                Uri baseUri = ImageSaver.baseUri;
                replyHandler.error(errorCode, errorMessage, details.toString());
                return;
        }
    }
}
