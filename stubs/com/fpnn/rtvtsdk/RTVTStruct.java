// Stand-in for the RTVT speech SDK's RTVTStruct (outside code that can't be had here).
package com.fpnn.rtvtsdk;

public class RTVTStruct {
    /** An answer from the speech server: errorCode 0 means success. */
    public static class RTVTAnswer {
        public int errorCode;
        public String errorMsg;

        public RTVTAnswer(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String getErrInfo() {
            return "errorCode:" + errorCode + " errorMsg:" + errorMsg;
        }
    }

    /** Audio codec of the frames given to sendVoice. PCM is 16 kHz, 16-bit, mono. */
    public enum Codec {
        PCM
    }
}
