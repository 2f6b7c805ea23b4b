/*
 * Gives the Flutter side two native operations over a method channel: copying a local file into
 * the shared Downloads collection and opening a content URI in another app. configureFlutterEngine
 * registers the handler, which dispatches on the method name, checks arguments and turns each
 * helper's outcome into a channel success or error. Saving inserts a MediaStore Downloads row,
 * streams the source file into it, resolves a path for the row, asks the media scanner to index
 * that path and deletes the source file. The save helper reports through a string map whose
 * "status" entry decides which channel reply is sent.
 */
package com.lanvirio.altudog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MainActivity extends FlutterActivity {
    /**
     * Must match the channel name used on the Dart side; calls on any other name never reach this
     * handler.
     */
    private final String channelName = "lanvirio_channel";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The lambda passes this activity so the static dispatcher can reach the instance helpers
        // that need a ContentResolver and startActivity.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName).setMethodCallHandler(
                (call, result) -> handleMethodCall(this, call, result)
        );
    }

    /**
     * Any method name other than the two handled here gets notImplemented, which Dart receives as
     * a MissingPluginException.
     */
    private static final void handleMethodCall(MainActivity activity,MethodCall call, MethodChannel.Result result) {
        if ("saveFileToDownloads".equals(call.method)) {
            String filePath = call.argument("filePath");
            String fileName = call.argument("fileName");
            // Both arguments are required; a missing one fails before any MediaStore row is
            // created.
            if (filePath == null || fileName == null) {
                result.error("ARGUMENT_ERROR", "Argumentos no válidos", null);
                return;
            }

            Map<String, String> map = activity.saveToDownloads(filePath, fileName);
            // On success the whole map, including finalPath, is returned to Dart.
            if ("success".equals(map.get("status")))
                result.success(map);
            else
                result.error("UNAVAILABLE", "Error guardando el archivo en Descargas", null);
        } else if ("openFileWithSystem".equals(call.method)) {
            String uri = call.argument("uri");
            if (uri != null) {
                if (activity.openFile(uri))
                    result.success("Archivo abierto con éxito");
                else
                    result.error("UNAVAILABLE", "No se pudo abrir el archivo", null);
            } else {
                result.error("INVALID_URI", "URI no válido", null);
            }
        } else {
            result.notImplemented();
        }
    }

    /**
     * Reads the "_data" column of the first row as a filesystem path; returns null when the query
     * gives no cursor or no row, and getColumnIndexOrThrow throws if the provider lacks that
     * column.
     */
    private final String getPathFromUri(Uri uri) {
        String[] projection = new String[]{"_data"};

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                return cursor.moveToFirst() ? cursor.getString(
                        cursor.getColumnIndexOrThrow("_data")) : null;
            } finally {
                cursor.close();
            }
        }


        return null;
    }

    /**
     * Any failure, such as an unparsable URI or no app able to handle the view intent, is caught
     * and reported as false instead of propagating.
     */
    private final boolean openFile(String uriString) {
        try {
            Uri uri = Uri.parse(uriString);
            // The read grant lets the viewer app read the content URI.
            Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri,
                    getContentResolver().getType(uri)).
                    setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every exception, including one rethrown after cleanup, ends in the outer catch and becomes
     * an error map carrying the exception message.
     */
    private final Map<String, String> saveToDownloads(String filePath,String fileName) {
        try {
            File file = new File(filePath);

            ContentResolver contentResolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("relative_path", "Download/");
            
            Uri downloadUri = contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            // insert returns null when the provider refuses the row; nothing was created yet, so
            // nothing needs deleting.
            if (downloadUri == null) {
                Map<String, String> insertError = new LinkedHashMap<>();
                insertError.put("status", "error");
                insertError.put("message", "Error al insertar el archivo en MediaStore");
                return insertError;
            }

             String finalPath = "";


            try (OutputStream outputStream = contentResolver.openOutputStream(downloadUri)) {
                if (outputStream != null) {
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        // Copy the source file into the MediaStore entry
                        byte[] buffer = new byte[8192];
                        int read = inputStream.read(buffer);
                        // read returns -1 only at end of stream; for a 20000-byte file the loop
                        // writes 8192, 8192 and 3616 bytes, then stops.
                        while (read >= 0) {
                            outputStream.write(buffer, 0, read);
                            read = inputStream.read(buffer);
                        }
                    }

                    String pathFromUri = getPathFromUri(downloadUri);
                    // Falls back to the content URI string when no filesystem path is available,
                    // so finalPath is never null on this branch.
                    if (pathFromUri == null) {
                        pathFromUri = downloadUri.toString();
                    }
                    finalPath = pathFromUri;
                }
            } catch (Exception e) {
                // Removes the Downloads entry that the failed copy left empty or partial.
                contentResolver.delete(downloadUri, null, null);
                // Rethrowing sends control to the outer catch, which builds the error map.
                throw e;
            }

            // The completion callback does nothing, so this method returns without waiting for the
            // scan.
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{finalPath},
                    null,
                    (path, uri) -> onScanCompleted(path, uri)
            );
            // The source file is removed only after the copy succeeded; the boolean result of
            // delete is ignored.
            file.delete();

            Map<String, String> success = new LinkedHashMap<>();
            success.put("status", "success");
            success.put("message", "Archivo guardado en Descargas");
            success.put("fileName", fileName);
            success.put("filePath", filePath);
            success.put("finalPath", finalPath);
            return success;

        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> error = new LinkedHashMap<>();
            error.put("status", "error");
            error.put("message", "Error al guardar el archivo: " + e.getMessage());
            return error;
        }
    }

    private static final void onScanCompleted(String path, Uri uri) {
    }
}
