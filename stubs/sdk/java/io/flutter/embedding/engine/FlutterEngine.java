// Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine): no Dart VM runs here;
// the app's Flutter plugins are handed one as the engine the call came from.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {
    private final Context context;

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
