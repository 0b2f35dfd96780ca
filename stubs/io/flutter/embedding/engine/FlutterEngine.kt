// Stand-in for the Flutter engine, which no registry serves: it runs no Dart.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor(BinaryMessenger())
}

class DartExecutor(val binaryMessenger: BinaryMessenger)
