/*
 * Bundles a kind number, a target and a callback so one Runnable class can carry different
 * deferred actions. run() acts only for kind 13, posting the flush answer to LoganPlugin's main
 * handler, and returns without doing anything for every other kind.
 */
package async;

import app.channel.ReplyHandler;

import logan.plugin.LoganPlugin;

// Runs one posted callback; kind selects which one.
public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object callback;

    public CallbackTask(int kind, Object target, Object callback) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            // LoganPlugin's flush has finished: the waiting "flush" call is answered true on the
            // main thread.
            case 13: {
                final ReplyHandler result = (ReplyHandler) callback;
                ((LoganPlugin) target).mainHandler.post(() -> result.success(true));
                return;
            }
        }
    }
}
