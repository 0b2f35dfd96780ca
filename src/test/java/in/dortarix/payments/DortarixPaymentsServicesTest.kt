/*
 * Runs DortarixPaymentsServices over HyperServices under Robolectric, with Shop as a merchant
 * whose callback records each event and UI hook. Tests check that a plain service name is
 * namespaced in the payload yet reaches the merchant plain, that UI hooks and host events pass
 * through, and that terminate and prefetch take effect; the inner HyperServices is reached by
 * reflection.
 */
package `in`.dortarix.payments

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.services.HyperServices
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

private fun content(activity: Activity) = activity.requireViewById<ViewGroup>(android.R.id.content)

/**
 * Reads the private hyperServices field by reflection, so renaming that field fails these tests at
 * run time, not at compile time.
 */
private fun sdk(services: DortarixPaymentsServices) = DortarixPaymentsServices::class.java.getDeclaredField("hyperServices")
        .apply { isAccessible = true }.get(services) as HyperServices

/**
 * A new object per call, since payloads are rewritten in place and then asserted on.
 */
private fun upi() = JSONObject().put("service", "upi")

// A merchant's activity with a container, and its callback, keeping what it gets
abstract class Shop : DortarixPaymentsCallback {
    val activity by lazy { activity() }
    val container by lazy { FrameLayout(activity).also(content(activity)::addView) }
    val events = mutableListOf<JSONObject>()
    val hooks = mutableListOf<Any?>()
    override fun onEvent(event: JSONObject?) { events += event!! }
    override fun getMerchantView(parent: ViewGroup?, viewType: DortarixPaymentsMerchantViewType?) =
            viewType?.let { TextView(activity).apply { text = "Shop $it" } }.also { hooks += viewType }
    override fun createDORTARIXSafeWebViewClient() = WebViewClient().also { hooks += it }
    override fun onStartWaitingDialogCreated(parent: View?) { hooks += parent }
}

/** The library's example: the merchant initiates, pays, presses back and terminates. */
@RunWith(RobolectricTestRunner::class)
class PaymentsExample : Shop() {
    @Test
    fun run() {
        val payments = DortarixPaymentsServices(activity, container, "shop")
        val payload = upi()
        payments.initiate(payload, this)
        println("SDK got ${payload["service"]}, initialised ${payments.isInitialised()}")
        // initiate left "in.dortarix.upi" in the payload, so it is set back to "upi" before
        // process.
        payments.process(payload.put("service", "upi"))
        println("SDK got ${payload["service"]}, merchant got ${events}")
        // Merchant views go in before the page in HEADER, FOOTER order, so child 0 reads "Shop
        // HEADER"; back press is true because views were shown.
        println("container shows ${(container.getChildAt(0) as TextView).text}, back pressed: ${payments.onBackPressed()}")
        payments.terminate()
        println("initialised ${payments.isInitialised()}")
    }
}

@RunWith(RobolectricTestRunner::class)
class DortarixPaymentsServicesTest : Shop() {
    private val services by lazy { DortarixPaymentsServices(activity, container, "shop").also { it.initiate(upi(), this) } }

    private fun services() = events.map { it.getString("service") }

    @Test
    fun initiateNamespacesTheServiceBothWays() {
        val payloads = List(3) { upi() }
        val services = listOf(
                DortarixPaymentsServices(activity as Context, "shop").also { it.initiate(payloads[0], this) },
                DortarixPaymentsServices(activity, "shop").also { it.initiate(activity, payloads[1], this) },
                DortarixPaymentsServices(activity, container, "shop").also { it.initiate(activity, container, payloads[2], this) })
        // Each payload now holds the namespaced name, while every merchant event carried plain
        // "upi".
        assertEquals(List(3) { "in.dortarix.upi" }, payloads.map { it["service"] })
        assertEquals(List(3) { "upi" }, services())
        assertTrue(services.all { it.isInitialised() })
    }

    // An already namespaced, a missing and an empty service are left alone both ways
    @Test
    fun processNamespacesOnlyAPlainService() {
        val payloads = listOf(upi(), upi(), upi(), JSONObject().put("service", "in.dortarix.upi"), JSONObject(), upi().put("service", ""))
        services.process(payloads[0])
        services.process(activity, payloads[1])
        payloads.drop(2).forEach { services.process(activity, container, it) }
        // Traced: payloads 0 to 2 gain the prefix, 3 keeps it, 4 stays without one and 5 stays
        // empty; the merchant's seven events are initiate's "upi", three "upi", the prefixed name
        // unchanged, then "" twice.
        assertEquals(List(4) { "in.dortarix.upi" } + listOf(null, ""), payloads.map { it.opt("service") })
        assertEquals(List(4) { "upi" } + listOf("in.dortarix.upi", "", ""), services())
    }

    @Test
    fun uiHooksReachTheMerchantWithTheViewTypeMappedByName() {
        services.process(upi())
        // Hooks arrive as the waiting-dialog parent, the web view client, then HEADER and FOOTER
        // mapped by name.
        assertEquals(listOf(container, hooks[1]) + DortarixPaymentsMerchantViewType.entries, hooks)
        assertTrue(hooks[1] is WebViewClient && container.getChildAt(0) is TextView)
        // Called on the SDK's callback directly, a null view type reaches the merchant as null.
        sdk(services).callback!!.getMerchantView(container, null)
        assertEquals(null, hooks.last())
    }

    @Test
    fun hostEventsReachTheSdk() {
        services.onActivityResult(3, Activity.RESULT_OK, null)
        services.onRequestPermissionsResult(4, arrayOf("CAMERA"), intArrayOf(-1))
        // events[1] carries RESULT_OK, which is -1, and events[2] maps each permission to its
        // grant result.
        assertEquals(listOf(-1, -1), listOf(events[1]["resultCode"], events[2]["CAMERA"]))
        services.process(upi())
        // The first back press removes the shown views; with nothing left, the second returns
        // false.
        assertTrue(services.onBackPressed() && container.childCount == 0)
        assertFalse(services.onBackPressed())
        val other = activity().also(services::resetActivity)
        services.process(upi())
        // resetActivity drops the container, so the header, footer and page, three views, land in
        // the new activity's content.
        assertEquals(3, content(other).childCount)
        val delegate = object : ActivityLaunchDelegate, IntentSenderDelegate, RequestPermissionDelegate {}
        services.run { setActivityLaunchDelegate(delegate); setIntentSenderDelegate(delegate); setRequestPermissionDelegate(delegate) }
        // Each setter's delegate is passed on, in call order.
        assertEquals(List(3) { delegate }, sdk(services).delegates)
    }

    @Test
    fun terminateEndsIt() {
        services.terminate()
        assertFalse(services.isInitialised())
        services.initiate(upi(), this)
        services.terminate(upi())
        assertFalse(services.isInitialised())
    }

    @Test
    fun preFetchShowsInVersions() {
        DortarixPaymentsServices.preFetch(activity, upi().put("version", "2.1"))
        assertEquals("2.1", DortarixPaymentsServices.getVersions(activity)["upi"])
    }
}
