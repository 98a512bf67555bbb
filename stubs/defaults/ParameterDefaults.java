// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package defaults;

public class ParameterDefaults {
    public ParameterDefaults(int kind) {}
}
