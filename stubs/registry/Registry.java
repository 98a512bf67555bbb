// Stand-in for a plugin library internal; only unreachable code uses it.
package registry;

public class Registry {
    public static final Object LOCK = new Object();

    public static void apply(Registry registry, RegistryEntry entry) {}
}
