// Stand-in for the RTVT speech SDK's RTVTUserInterface callbacks (outside code that can't be had here).
package com.fpnn.rtvtsdk;

public class RTVTUserInterface {
    public interface IRTVTEmptyCallback {
        void onSuccess();

        void onError(RTVTStruct.RTVTAnswer answer);
    }

    public interface IRTVTCallback<T> {
        void onSuccess(T t);

        void onError(RTVTStruct.RTVTAnswer answer);
    }
}
