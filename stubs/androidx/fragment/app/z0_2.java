// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class z0_2 {}
