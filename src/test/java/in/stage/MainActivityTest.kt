/*
 * Launches MainActivity under Robolectric and presses the picture-in-picture buttons: launch
 * returns the calls the messenger recorded as reaching Dart, and tap sends a button's
 * PendingIntent and runs the main looper so MediaActionReceiver handles it. Tests check that
 * titles follow the play state, which Dart method each button sends on pipActions, and that a tap
 * with no channel leaves the button as Pause.
 */
package `in`.stage

import android.os.Looper
import `in`.stage.util.MediaActionReceiver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger.received

private fun actions() = MediaActionReceiver.pipManager!!.params.actions

// The system sends a tapped button's PendingIntent
private fun tap(index: Int) {
    actions()[index].actionIntent.send()
    // The broadcast is delivered only when the paused main looper runs.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The start: Robolectric launches the app and taps pause, play, rewind and fast forward. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val dart = launch()
        for (index in listOf(1, 1, 0, 2)) {
            tap(index)
            println("Dart got ${dart.last()}, playing ${MediaActionReceiver.isPlaying()}")
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun reset() {
        // MediaActionReceiver holds these statically, so each test must start from playing, with
        // no channel or manager left over.
        MediaActionReceiver.setIsPlaying(true)
        MediaActionReceiver.methodChannel = null
        MediaActionReceiver.pipManager = null
    }

    private fun titles() = actions().map { it.title.toString() }

    // The actions follow the play state
    @Test
    fun startSetsTheActions() {
        launch()
        assertEquals(listOf("Rewind", "Pause", "Fast forward"), titles())
        MediaActionReceiver.setIsPlaying(false)
        MediaActionReceiver.pipManager!!.updateActions()
        assertEquals("Play", titles()[1])
    }

    @Test
    fun eachButtonReachesDartAndPlayPauseSwitch() {
        val dart = launch()
        // Traced: pause gives false and Play, the second tap plays again, and rewind and fast
        // forward leave it playing.
        val seen = listOf(1, 1, 0, 2).map { tap(it); "${dart.last().second} ${MediaActionReceiver.isPlaying()} ${titles()[1]}" }
        assertEquals(listOf("onPausePressed false Play", "onPlayPressed true Pause", "onSeekBackwardPressed true Pause",
                "onSeekForwardPressed true Pause"), seen)
        assertEquals(setOf("pipActions"), dart.map { it.first }.toSet())
    }

    @Test
    fun buttonBeforeChannelIsDropped() {
        launch()
        MediaActionReceiver.methodChannel = null
        tap(1)
        assertEquals("Pause", titles()[1])
    }
}
