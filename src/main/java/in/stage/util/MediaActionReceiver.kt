/*
 * Turns media-control broadcasts into method calls on a Flutter channel named "pipActions":
 * rewind, fast forward, play and pause each invoke a matching Dart method. The channel and a
 * PipManager live in companion fields that setupChannel fills, so it must run before broadcasts
 * have any effect. Play and pause also update a shared playing flag and ask the manager to refresh
 * its actions.
 */
package `in`.stage.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import `in`.stage.PipManager

class MediaActionReceiver : BroadcastReceiver() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var pipManager: PipManager? = null
        var methodChannel: MethodChannel? = null
        /**
         * Starts true; changed by setIsPlaying or by the play and pause actions.
         */
        private var isPlaying = true


        fun setIsPlaying(value: Boolean) {
            isPlaying = value
        }

        fun isPlaying(): Boolean {
            return isPlaying
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // While no channel is set, every broadcast is dropped, including play and pause, so
        // isPlaying is not updated either; unknown actions are ignored.
        methodChannel?.let { channel ->
            when (intent.action) {

                "ACTION_REWIND" -> {
                    channel.invokeMethod("onSeekBackwardPressed", null)
                }

                "ACTION_FAST_FORWARD" -> {
                    channel.invokeMethod("onSeekForwardPressed", null)
                }

                "ACTION_PLAY" -> {
                    // The flag changes before updateActions runs, so the manager is refreshed with
                    // the new state in place, and Dart is notified last.
                    isPlaying = true
                    pipManager?.updateActions()
                    channel.invokeMethod("onPlayPressed", null)
                }

                "ACTION_PAUSE" -> {
                    isPlaying = false
                    pipManager?.updateActions()
                    channel.invokeMethod("onPausePressed", null)
                }
            }
        }
    }


    /**
     * An instance method that only writes companion fields, so it affects every receiver; calling
     * it again replaces both the manager and the channel.
     */
    fun setupChannel(flutterEngine: FlutterEngine, pipManagerInstance: PipManager?) {
        MediaActionReceiver.pipManager = pipManagerInstance

        methodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "pipActions")

    }
}
