// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class o_2 {
    public boolean o;
}
