/*
 * Receives the result of opening the first ASR stream for one session generation and re-posts it
 * to the service's main handler. There an error ends the session only if its generation is still
 * current and the service active. A success goes to the service's stream-ready step, which does
 * its own generation check.
 */
package com.jalverex.memo.rtvt;

import android.os.Handler;

import com.jalverex.memo.R;

final class AsrStreamCallback implements RtvtClientManager.StreamCallback {

  final RecordingForegroundService service;
  final int gen;

  public AsrStreamCallback(RecordingForegroundService service, int gen) {
    this.service = service;
    this.gen = gen;
  }

  @Override
  public void onError(int code, String msg) {
    Handler handler = RecordingForegroundService.getMainHandler(service);
    handler.post(() -> forwardError(this, code, msg));
  }

  static void forwardError(AsrStreamCallback callback, int code, String msg) {
    RecordingForegroundService service = callback.service;
    int gen = callback.gen;
      if (gen == RecordingForegroundService.getSessionGen(service).get()
          && RecordingForegroundService.getActive(service).get()) {
        // An absent or empty SDK message falls back to the generic start-failed text. The session
        // is then failed, not marked interrupted.
        String hint = (msg == null || msg.isEmpty())
            ? service.getString(R.string.record_start_failed) : msg;
        RecordingForegroundService.failAndStopSession(service, hint, false);
      }
  }

  @Override
  public void onSuccess(long streamId) {
    RecordingForegroundService.getMainHandler(service)
        .post(() -> RecordingForegroundService.deliverStreamReady(service, gen, streamId));
  }
}
