// Stand-in for Flutter's host activity, which no registry serves: it creates its engine and hands it on.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(FlutterEngine().also { flutterEngine = it })
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
