// Stand-in for a plugin library internal; only unreachable code uses it.
package registry;

public class RegistryEntry {}
