// Stand-in for the Flutter engine's MethodChannel.Result (outside code that can't be had here); app.channel.ReplyHandler implements it.
package messaging;

public interface MethodResult extends ChannelResult {
}
