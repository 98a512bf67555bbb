// Stand-in for the Tink crypto library's internals; only unreachable code uses it.
package kms;

public class KeystoreKmsClient {}
