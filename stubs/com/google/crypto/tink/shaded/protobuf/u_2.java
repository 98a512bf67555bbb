// Stand-in for the Tink crypto library's shaded protobuf internals; only unreachable code uses it.
package com.google.crypto.tink.shaded.protobuf;

public class u_2 {
    public Object b;

    public void e() {}

    public Object b() {
        return null;
    }
}
