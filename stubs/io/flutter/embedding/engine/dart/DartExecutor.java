// Stand-in for the Flutter engine, which cannot run here: no Dart runs; the executor is its own messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor extends BinaryMessenger {
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }
}
