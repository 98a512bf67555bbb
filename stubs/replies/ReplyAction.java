// Stand-in for a web-view plugin internal; only unreachable code uses it.
package replies;

public class ReplyAction {
    public ReplyAction(int kind) {}
}
