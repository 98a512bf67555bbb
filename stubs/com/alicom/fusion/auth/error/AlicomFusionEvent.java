// Stand-in for the fusion-auth SDK's event / error record (outside code that can't be had here).
package com.alicom.fusion.auth.error;

public class AlicomFusionEvent {
    private final String errorCode;
    private final String errorMsg;
    private final String innerCode;

    public AlicomFusionEvent(String errorCode, String errorMsg, String innerCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.innerCode = innerCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getInnerCode() {
        return innerCode;
    }
}
