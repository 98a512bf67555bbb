// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class u0_2 {
    public static z0_2 a;
}
