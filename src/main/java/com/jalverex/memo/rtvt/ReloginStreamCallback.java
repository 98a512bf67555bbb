/*
 * Handles the result of reopening the ASR stream after a successful relogin. Both outcomes are
 * posted to the service's main handler: an error turns on the reconnecting notice and session
 * flag, success clears them, and each refreshes the notification. There is no generation check
 * here, and neither path stops the session.
 */
package com.jalverex.memo.rtvt;

import com.jalverex.memo.utils.LogUtils;

final class ReloginStreamCallback implements RtvtClientManager.StreamCallback {

  final RecordingForegroundService service;

  public ReloginStreamCallback(RecordingForegroundService service) {
    this.service = service;
  }

  @Override
  public void onError(int code, String msg) {
    RecordingForegroundService.getMainHandler(service).post(() -> applyError(this));
  }

  static void applyError(ReloginStreamCallback callback) {
    RecordingForegroundService service = callback.service;
      RecordingForegroundService.setReconnectingNotice(service, true);
      RecordingForegroundService.getSession(service).markReconnecting(true);
      RecordingForegroundService.refreshNotification(service);
  }

  @Override
  public void onSuccess(long streamId) {
    LogUtils.i("RecordingFgs", "relogin stream " + streamId);
    RecordingForegroundService.getMainHandler(service).post(() -> applySuccess(this));
  }

  static void applySuccess(ReloginStreamCallback callback) {
    RecordingForegroundService service = callback.service;
      RecordingForegroundService.setReconnectingNotice(service, false);
      RecordingForegroundService.getSession(service).markReconnecting(false);
      RecordingForegroundService.refreshNotification(service);
  }
}
