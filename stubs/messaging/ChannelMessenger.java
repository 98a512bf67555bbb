// Stand-in for the Flutter engine's BinaryMessenger (outside code that can't be had here); same concept as MessageBus.
package messaging;

public interface ChannelMessenger extends Messenger {
}
