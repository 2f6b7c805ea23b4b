// Stand-in for the Flutter engine, which cannot run here: it keeps each channel's handler and lets a
// caller playing the Dart side deliver a call to it and get the answer back.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /**
     * Delivers call on the channel and returns the answer as Dart gets it: [value] for success,
     * [code, message, details] for an error, null for notImplemented or a channel with no handler.
     */
    public List<Object> send(String channel, MethodCall call) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, reply);
        }
        return reply.envelope;
    }

    private static final class Reply implements MethodChannel.Result {
        List<Object> envelope;

        public void success(Object result) {
            envelope = Arrays.asList(result);
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            envelope = Arrays.asList(errorCode, errorMessage, errorDetails);
        }

        public void notImplemented() {
        }
    }
}
