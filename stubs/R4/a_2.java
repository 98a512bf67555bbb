// Stand-in for the Opus encoder library's encoder interface (outside code that can't be had here).
package R4;

public interface a_2 {
}
