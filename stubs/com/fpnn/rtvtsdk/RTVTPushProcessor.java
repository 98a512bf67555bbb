// Stand-in for the RTVT speech SDK's RTVTPushProcessor (outside code that can't be had here).
package com.fpnn.rtvtsdk;

/**
 * Receives what the speech server pushes. Times are milliseconds of stream audio; recTs is the
 * server's wall clock; taskId numbers the utterances of a stream.
 */
public class RTVTPushProcessor {
    public void recognizedResult(long streamId, long startTs, long endTs, long recTs, String language, String text, long taskId) {
    }

    public void recognizedTempResult(long streamId, long startTs, long endTs, long recTs, String language, String text, long taskId) {
    }

    public void reloginCompleted(boolean successful, RTVTStruct.RTVTAnswer answer, int reloginCount) {
    }
}
