// Stand-in for an AndroidX Fragment internal; only unreachable code uses it.
package androidx.fragment.app;

public class e_2 {
    public e_2 c;
    public e_2 a;

    public void c(e_2 effect) {}
}
