// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package proto;

public enum KeyStatusProto {}
