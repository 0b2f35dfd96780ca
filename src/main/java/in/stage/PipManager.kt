/*
 * Builds the row of picture-in-picture buttons and hands it to the activity; the middle button is
 * chosen from MediaActionReceiver's play state only when updateActions runs, so it must be called
 * again after that state changes.
 */
package `in`.stage

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.graphics.drawable.Icon
import `in`.stage.util.MediaActionReceiver

class PipManager(private val activity: Activity) {
    /**
     * Set only by updateActions, and lateinit, so reading it before the first call throws.
     */
    lateinit var params: PictureInPictureParams

    // Rewind, pause or play by the play state, fast forward: each one's action broadcast to MediaActionReceiver
    fun updateActions() {
        params = PictureInPictureParams.Builder().setActions(listOf(
                action(android.R.drawable.ic_media_rew, "Rewind", "ACTION_REWIND"),
                if (MediaActionReceiver.isPlaying()) action(android.R.drawable.ic_media_pause, "Pause", "ACTION_PAUSE")
                else action(android.R.drawable.ic_media_play, "Play", "ACTION_PLAY"),
                action(android.R.drawable.ic_media_ff, "Fast forward", "ACTION_FAST_FORWARD"))).build()
                .also(activity::setPictureInPictureParams)
    }

    /**
     * Every button uses request code 0; their different Intent actions keep the PendingIntents
     * apart.
     */
    private fun action(icon: Int, title: String, action: String) = RemoteAction(Icon.createWithResource(activity, icon), title, title,
            PendingIntent.getBroadcast(activity, 0, Intent(action).setClass(activity, MediaActionReceiver::class.java), PendingIntent.FLAG_IMMUTABLE))
}
