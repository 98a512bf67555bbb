// Stand-in for an AndroidX color-utility internal; only unreachable code uses it.
package colors;

public class ColorHelper {
    public static int withAlpha(int color, int alpha) {
        return 0;
    }
}
