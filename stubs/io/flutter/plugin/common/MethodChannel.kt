// Stand-in for Flutter's channels, which no registry serves: the messenger keeps what reached the Dart side.
package io.flutter.plugin.common

class BinaryMessenger {
    val received = mutableListOf<Triple<String, String, Any?>>()
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.received += Triple(name, method, arguments)
    }
}
