// Stand-in for the Flutter engine's BinaryMessenger (outside code that can't be had here); same concept as messaging.MessageBus.
package D0;

public interface BinaryMessenger extends messenger.BinaryMessenger {
}
