import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.jalverex.memo.MainActivity;
import com.jalverex.memo.account.AccountConfig;
import com.jalverex.memo.net.ApiConfig;

import engine.DartSide;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The start command: Robolectric plays Android and starts MemoApplication and MainActivity; this
 * class plays the Dart side through the engine stand-in. It reads a file of lines
 * "channel method {json arguments}" (-Dcalls=FILE), sends each and prints the reply and every
 * event that arrives. Lines starting with @ play the other hosts:
 * "@frame" Dart draws its first frame, "@listen CHANNEL" subscribes to an event channel,
 * "@wait MS" lets background work run.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoExample {
    private final List<DartSide.Events> streams = new ArrayList<>();
    private final List<int[]> printed = new ArrayList<>();
    private int receivedPrinted;
    private DartSide dart;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0);
        ApiConfig.MEMO_BASE_URL = server.baseUrl();
        ApiConfig.MCP_BASE_URL = server.baseUrl();
        ApiConfig.PATH_GET_RTVT_TOKEN = server.baseUrl() + StandInServer.RTVT_TOKEN_PATH;
        AccountConfig.BASE_URL = server.baseUrl();
        System.out.println("stand-in servers at " + server.baseUrl());
        // The phone's identity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.buildActivity(MainActivity.class).setup();
        dart = DartSide.current();
        System.out.println("MainActivity started");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] part = line.split("\\s+", 3);
            switch (part[0]) {
                case "@frame" -> dart.drawFirstFrame();
                case "@listen" -> streams.add(dart.listen(part[1], null));
                case "@wait" -> settle(Long.parseLong(part[1]));
                default -> {
                    Object args = part.length > 2 ? toJava(new JSONObject(part[2])) : null;
                    DartSide.Reply reply = dart.invokeMethod(part[0], part[1], args);
                    long end = System.currentTimeMillis() + 15000;
                    while (!reply.done && System.currentTimeMillis() < end) settle(10);
                    System.out.println("  = " + reply);
                }
            }
            settle(50);
        }
        server.stop();
    }

    /** Runs the main looper for about ms milliseconds, printing what reaches Dart meanwhile. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        while (printed.size() < streams.size()) printed.add(new int[1]);
        for (int i = 0; i < streams.size(); i++) {
            DartSide.Events events = streams.get(i);
            while (printed.get(i)[0] < events.events.size()) {
                System.out.println("  event " + events.channel + ": " + events.events.get(printed.get(i)[0]++));
            }
        }
        while (receivedPrinted < dart.received.size()) {
            DartSide.Received call = dart.received.get(receivedPrinted++);
            System.out.println("  dart got " + call.channel() + " " + call.method() + ": " + call.arguments());
        }
    }

    private static Object toJava(Object json) {
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new java.util.LinkedHashMap<>();
            for (String key : (Iterable<String>) object::keys) map.put(key, toJava(object.opt(key)));
            return map;
        }
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
