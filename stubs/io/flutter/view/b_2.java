// Stand-in for a Flutter plugin's reply callback (outside code that can't be had here); only unreachable code makes it.
package io.flutter.view;

public final class b_2 {
    public final int kind;
    public final Object callback;

    public b_2(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }
}
