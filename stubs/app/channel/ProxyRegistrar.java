// Stand-in for a web-view plugin's internal proxy registrar; only unreachable code uses it.
package app.channel;

public class ProxyRegistrar extends ApiRegistrar {}
