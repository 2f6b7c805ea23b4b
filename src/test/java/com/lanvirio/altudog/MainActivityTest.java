/*
 * Exercises MainActivity through its method channel as the Dart side would, and checks the reply
 * envelopes: a one-element list on success, the error code first on failure, and null when a call
 * goes unanswered. Saving to Downloads is checked by the copied bytes, the media scan and the
 * deleted source, and opening a URI is checked by the intent that gets started.
 */
package com.lanvirio.altudog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own activity, and setup()
     * has already run onCreate, which registers the channel handler.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private List<Object> send(String method, Map<String, ?> arguments) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("lanvirio_channel", new MethodCall(method, arguments));
    }

    /**
     * Shared by the save tests: it writes a temp source file, sends it, and asserts that the reply
     * echoes the source path and that the source was deleted. The cast assumes a success envelope.
     */
    private Map<?, ?> save(byte[] bytes, String fileName) throws Exception {
        File file = Files.write(Files.createTempFile("src", null), bytes).toFile();
        Map<?, ?> answer = (Map<?, ?>) send("saveFileToDownloads",
                Map.of("filePath", file.getPath(), "fileName", fileName)).get(0);
        assertEquals(file.getPath(), answer.get("filePath"));
        assertFalse(file.exists());
        return answer;
    }

    @Test
    public void launcherStartsMainActivityWhoseChannelAnswersUnknownMethodsNotImplemented() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanvirio.altudog");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // A null envelope means either notImplemented or that the channel has no handler.
        assertNull(send("unknown", Map.of()));
    }

    @Test
    public void saveFileToDownloadsCopiesScansAndDeletesTheSource() throws Exception {
        byte[] bytes = new byte[20000];
        // The last byte is nonzero, so a copy that is short or zero-filled at the end fails the
        // array comparison.
        bytes[19999] = 7;
        Map<?, ?> answer = save(bytes, "b.txt");
        assertEquals("success", answer.get("status"));
        assertEquals("b.txt", answer.get("fileName"));
        String finalPath = (String) answer.get("finalPath");
        assertArrayEquals(bytes, Files.readAllBytes(new File(finalPath).toPath()));
        // Comparing the whole set proves that exactly one path, the saved file, was handed to the
        // media scanner.
        assertEquals(Set.of(finalPath), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void openFileWithSystemViewsTheSavedFileWithItsType() throws Exception {
        save(new byte[1], "b.pdf");
        String uri = "content://media/external/downloads/1";
        assertEquals(1, send("openFileWithSystem", Map.of("uri", uri)).size());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
        assertEquals("application/pdf", started.getType());
        // An exact equality check, so the intent may carry no flags beyond these two.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void errorsAnswerTheirCodes() {
        // Each failure is checked only by the code at index 0; here fileName is missing.
        assertEquals("ARGUMENT_ERROR", send("saveFileToDownloads", Map.of("filePath", "/x")).get(0));
        assertEquals("UNAVAILABLE", send("saveFileToDownloads",
                Map.of("filePath", "/no/such/file.txt", "fileName", "c.txt")).get(0));
        assertEquals("INVALID_URI", send("openFileWithSystem", Map.of()).get(0));
    }
}
