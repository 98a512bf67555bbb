// Stand-in for the Flutter engine's RestorationChannel (outside code that can't be had here).
package restoration;

public class RestorationStore {
    public byte[] data;
}
