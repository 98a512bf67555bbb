/*
 * Runs one of four deferred jobs picked by mode: a plugin method call that builds and executes a
 * client, a registry update under a shared lock, a value computed here and posted to a Handler, or
 * an image save. Each constructor fixes mode and fills the untyped fields that run casts for that
 * mode.
 */
package app.channel;

import android.net.Uri;
import android.os.Handler;

import delivery.DeliverTask;

import imagesaver.ImageSaver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import listeners.ClientListener;

import messaging.CallRequest;
import messaging.MethodResult;

import provider.ValueCallable;
import provider.ValueConsumer;

import registry.Registry;
import registry.RegistryEntry;

public final class MethodCallTask implements Runnable {
    /**
     * 0 is a plugin call, 1 a registry update, 2 a value delivery, and anything else an image
     * save.
     */
    public final int mode;
    public Object source;
    public Object payload;
    public Object reply;

    /**
     * reportError and run cast reply to ReplyHandler, so the MethodResult given must be one.
     */
    public MethodCallTask(Object source, Object payload, MethodResult reply, int mode) {
        this.mode = mode;
        this.source = source;
        this.payload = payload;
        this.reply = reply;
    }

    public MethodCallTask(ImageSaver saver, ReplyHandler handler, CallRequest request) {
        this.mode = 3;
        this.source = saver;
        this.reply = handler;
        this.payload = request;
    }

    /**
     * source, payload and reply must be set to a Handler, a ValueCallable and a ValueConsumer
     * before run.
     */
    public MethodCallTask() {
        this.mode = 2;
    }

    /**
     * The details carry the full stack trace, and a null message becomes "Unknown error".
     */
    public void reportError(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String errorMessage = e.getMessage() != null ? e.getMessage() : "Unknown error";
        ((ReplyHandler) this.reply).error("Exception encountered", errorMessage, sw.toString());
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ChannelPlugin plugin = ((ChannelPlugin) source);
                try {
                    CallRequest request = (CallRequest) payload;
                    if (request != null && request.arguments != null) {

                        final Object arguments = request.arguments;
                        if (!(arguments instanceof Map)) {
                            reportError(new IllegalArgumentException("Method call arguments must be a Map"));
                            // break exits the switch, so run ends without executing a client.
                            break;
                        }
                        if (plugin.context == null) {
                            ((ReplyHandler) this.reply).error("INIT_FAILED", "Plugin is not attached to an Android context", null);
                            break;
                        }

                        // A missing or non-Map "options" entry becomes an empty map.
                        Object optionsArg = ((Map) arguments).get("options");
                        Map map = optionsArg instanceof Map ? (Map) optionsArg : new HashMap<>();
                        ClientOptions options = new ClientOptions(map);
                        PluginClient client = ChannelPlugin.createClient(plugin, options);
                        // On success this branch sends no reply; the task itself goes to the
                        // ClientListener. Exceptions from creating or executing the client become
                        // error replies below.
                        client.execute(options, new ClientListener(this, client, options, 6));

                    } else {
                        reportError(new IllegalArgumentException("Method call arguments are null"));
                    }
                } catch (Exception e) {
                    reportError(e);
                }
                return;
            case 1:
                // The reply is sent only after the lock is released.
                synchronized(Registry.LOCK) {
                    Registry.apply((Registry) source, (RegistryEntry) payload);
                }
                ((ReplyHandler) reply).success(null);
                return;
            case 2:
                Object call = null;
                try {
                    // A failing call leaves null, so the consumer gets null instead of an error.
                    call = ((ValueCallable) payload).call();
                } catch (Exception ignored) {
                    // a failed call hands null to the consumer
                }
                // Posting makes the consumer run on the Handler's thread.
                ValueConsumer consumer = (ValueConsumer) this.reply;
                ((Handler) source).post(new DeliverTask(4, consumer, call));
                return;
            default:
                ReplyHandler replyHandler = (ReplyHandler) this.reply;
                ImageSaver saver = (ImageSaver) source;
                // Unboxing throws if "toAlbum" is absent, and nothing here catches it, so no reply
                // is sent.
                boolean booleanValue = (Boolean) ((CallRequest) payload).argument("toAlbum");
                Uri uri = ImageSaver.baseUri;
                replyHandler.success(saver.save(booleanValue));
        }
    }
}
