// Stand-in for the Flutter engine's FlutterActivity (outside code that can't be had here).
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.FlutterEngine;

import io.flutter.plugins.GeneratedPluginRegistrant;

public class BaseFlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set, unlike Flutter's FlutterActivity, which shows a FlutterView.
        flutterEngine = FlutterEngine.obtain(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        cleanUpFlutterEngine(flutterEngine);
        flutterEngine.destroy();
        super.onDestroy();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }
}
