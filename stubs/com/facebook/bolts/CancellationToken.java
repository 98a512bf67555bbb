// Stand-in for the Facebook SDK's internals; only unreachable code uses it.
package com.facebook.bolts;

public class CancellationToken {}
