// Stand-in for Flutter's MethodChannel (io.flutter.plugin.common.MethodChannel): only the Result
// through which a native method answers the Dart call.
package io.flutter.plugin.common;

public class MethodChannel {

    /** The answer to one method call: exactly one of its methods is called. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
