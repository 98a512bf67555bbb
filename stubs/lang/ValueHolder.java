// Stand-in for a Kotlin stdlib internal; only unreachable code uses it.
package lang;

public class ValueHolder {}
