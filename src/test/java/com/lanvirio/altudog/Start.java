/*
 * Plays the Dart side of a launched MainActivity from the command line: it takes the filePath,
 * fileName and uri system properties as the shared arguments and calls each method listed in
 * "method". For each call it prints the decoded reply and any activity that was started.
 */
package com.lanvirio.altudog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the Dart side of a launched MainActivity, as the README shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only properties that are set become keys, so leaving one unset reaches the
        // missing-argument errors.
        Map<String, String> arguments = new HashMap<>();
        for (String key : new String[]{"filePath", "fileName", "uri"}) {
            if (System.getProperty(key) != null) {
                arguments.put(key, System.getProperty(key));
            }
        }
        // With no "method" property, "".split yields one empty name, so one call is still sent.
        for (String method : System.getProperty("method", "").split(",")) {
            List<Object> reply = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                    .send("lanvirio_channel", new MethodCall(method, arguments));
            System.out.println(method + ": " + (reply == null ? "notImplemented"
                    : reply.size() == 1 ? "success " + reply.get(0)
                    : "error " + reply.get(0) + " " + reply.get(1)));
            // Takes only the next started intent, so a second one would be printed after the
            // following call.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started.getAction() + " " + started.getData()
                        + " type " + started.getType() + " flags 0x" + Integer.toHexString(started.getFlags()));
            }
        }
    }
}
