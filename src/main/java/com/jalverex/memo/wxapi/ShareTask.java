/*
 * Carries one step of an image share across threads. It holds either the image path or the built
 * request, together with the transaction id, start time and callback, and run forwards them to the
 * matching static step of WXEntryActivity.
 */
package com.jalverex.memo.wxapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.function.Consumer;

// Mode 0 sends a prepared request; mode 1 prepares the image request from a file path.
final class ShareTask implements Runnable {
    private final int mode;
    private final Object payload;
    private final String transaction;
    private final long startTime;
    private final Consumer callback;

    ShareTask(final SendMessageToWX.Req req, final String transaction, final long startTime,
              final Consumer callback) {
        this.mode = 0;
        this.payload = req;
        this.transaction = transaction;
        this.startTime = startTime;
        this.callback = callback;
    }

    ShareTask(final String imagePath, final String transaction, final long startTime,
              final Consumer callback) {
        this.mode = 1;
        this.payload = imagePath;
        this.transaction = transaction;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> WXEntryActivity.sendShareRequest(
                    (SendMessageToWX.Req) payload, transaction, startTime, callback);
            // Any mode other than 0 takes the path branch; each cast relies on its constructor
            // having stored the matching payload type.
            default -> WXEntryActivity.prepareShareImage(
                    (String) payload, transaction, startTime, callback);
        }
    }
}
