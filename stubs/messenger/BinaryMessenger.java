// Stand-in for the Flutter engine's BinaryMessenger (outside code that can't be had here); same concept as messaging.MessageBus.
package messenger;

import messaging.ChannelMessenger;

public interface BinaryMessenger extends ChannelMessenger {
}
