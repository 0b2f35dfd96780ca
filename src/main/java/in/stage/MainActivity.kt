/*
 * On engine setup, builds a PipManager for this activity, passes it with the engine to
 * MediaActionReceiver's channel setup, then sets the first picture-in-picture actions.
 */
package `in`.stage

import `in`.stage.util.MediaActionReceiver
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val pipManager = PipManager(this)
        MediaActionReceiver().setupChannel(flutterEngine, pipManager)
        pipManager.updateActions()
    }
}
