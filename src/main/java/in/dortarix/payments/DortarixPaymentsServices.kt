/*
 * Wraps a HyperServices instance so callers work with DortarixPaymentsCallback and plain service
 * names, while the wrapped service sees names under the in.dortarix namespace. Every initiate and
 * process call passes its JSON through modifyService, which may prefix the service name and
 * records in isServiceModified whether it did. The callback adapter built by
 * getHyperPaymentsCallback reads that flag to strip the prefix from outgoing events. The flag is
 * one field per instance, so events are rewritten according to the most recent payload that
 * carried a non-empty service. Lifecycle, delegate and terminate methods forward to the wrapped
 * service unchanged.
 */
package `in`.dortarix.payments

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.ActivityLaunchDelegate
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallback
import `in`.dortarix.hypersdk.ui.IntentSenderDelegate
import `in`.dortarix.hypersdk.ui.RequestPermissionDelegate
import `in`.dortarix.services.HyperServices
import `in`.dortarix.services.TenantParams
import org.json.JSONException
import org.json.JSONObject

@Keep
class DortarixPaymentsServices {
    /**
     * Created once in whichever constructor runs and never reassigned, so every call on this
     * object reaches the same HyperServices.
     */
    private val hyperServices: HyperServices
    /**
     * Written only by modifyService and read in onEvent; a payload without a service key, or with
     * an empty one, leaves the previous value in place.
     */
    internal var isServiceModified = false

    @Keep
    constructor(context: Context, clientId: String) {
        // Built from a Context alone, with no activity or container; those can still be supplied
        // later through the overloads of initiate and process that take them.
        hyperServices = HyperServices(context, tenantParams, clientId)
    }

    @Keep
    constructor(activity: FragmentActivity, clientId: String) {
        // Passes null as the container, unlike the three-argument constructor below.
        hyperServices = HyperServices(activity, null, tenantParams, clientId)
    }

    @Keep
    constructor(activity: FragmentActivity, container: ViewGroup, clientId: String) {
        hyperServices = HyperServices(activity, container, tenantParams, clientId)
    }

    @Keep
    @Throws(JSONException::class)
    fun initiate(params: JSONObject, callback: DortarixPaymentsCallback) {
        // Each initiate call wraps the caller's callback in a new adapter, and modifyService edits
        // the params object in place before it is passed on.
        hyperServices.initiate(modifyService(params), getHyperPaymentsCallback(callback))
    }

    @Keep
    @Throws(JSONException::class)
    fun initiate(activity: FragmentActivity, params: JSONObject, callback: DortarixPaymentsCallback) {
        hyperServices.initiate(
                activity, modifyService(params), getHyperPaymentsCallback(callback))
    }

    @Keep
    @Throws(JSONException::class)
    fun initiate(
            activity: FragmentActivity,
            container: ViewGroup,
            params: JSONObject,
            callback: DortarixPaymentsCallback
                ) {
        hyperServices.initiate(
                activity, container, modifyService(params), getHyperPaymentsCallback(callback))
    }

    @Keep
    @Throws(JSONException::class)
    fun process(payload: JSONObject) {
        // A process payload also updates isServiceModified, so it decides how later events are
        // rewritten; for example, processing "in.dortarix.upi" after initiating with "upi" turns
        // the stripping off.
        hyperServices.process(modifyService(payload))
    }

    @Keep
    @Throws(JSONException::class)
    fun process(activity: FragmentActivity, payload: JSONObject) {
        hyperServices.process(activity, modifyService(payload))
    }

    @Keep
    @Throws(JSONException::class)
    fun process(activity: FragmentActivity, viewGroup: ViewGroup, payload: JSONObject) {
        hyperServices.process(activity, viewGroup, modifyService(payload))
    }

    @Keep
    fun isInitialised(): Boolean {
        return hyperServices.isInitialised
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Forwarded unchanged; intent may be null.
        hyperServices.onActivityResult(requestCode, resultCode, intent)
    }

    @Keep fun onBackPressed(): Boolean = hyperServices.onBackPressed()

    @Keep
    fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
                                  ) {
        hyperServices.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Keep fun resetActivity(activity: FragmentActivity) = hyperServices.resetActivity(activity)

    @Keep
    fun setActivityLaunchDelegate(activityLaunchDelegate: ActivityLaunchDelegate) {
        hyperServices.setActivityLaunchDelegate(activityLaunchDelegate)
    }

    @Keep
    fun setIntentSenderDelegate(intentSenderDelegate: IntentSenderDelegate) {
        hyperServices.setIntentSenderDelegate(intentSenderDelegate)
    }

    @Keep
    fun setRequestPermissionDelegate(requestPermissionDelegate: RequestPermissionDelegate) {
        hyperServices.setRequestPermissionDelegate(requestPermissionDelegate)
    }

    @Keep fun terminate() = hyperServices.terminate()

    @Keep fun terminate(payload: JSONObject) = hyperServices.terminate(payload)

    companion object {

        @JvmStatic
        @Keep fun getVersions(context: Context): JSONObject = HyperServices.getVersions(context)

        @JvmStatic
        @Keep fun preFetch(context: Context, payload: JSONObject) = HyperServices.preFetch(context, payload)

        // One TenantParams instance is shared by all three constructors; it supplies no bridge
        // classes, no logs endpoint and the "dortarix" tenant.
        private val tenantParams: TenantParams =
                object : TenantParams {
                    // A new empty list is returned on each read.
                    override val bridgeClasses: List<Class<out HyperBridge?>>
                        get() = ArrayList<Class<out HyperBridge?>>()
                    override val bootLoaderEndpoint: String
                        get() =
                        "https://%spayments.dortarix.in/hyper/bundles/in.dortarix.merchants/%s/android/%s/release-config.json?toss=%s"

                    override val logsEndPoint: JSONObject?
                        get() = null

                    override val tenant: String
                        get() = "dortarix"
                }
    }

    /**
     * The adapter captures this instance, so onEvent sees isServiceModified as it stands when each
     * event arrives, not as it was when the adapter was created.
     */
    private fun getHyperPaymentsCallback(
            sdkCallback: DortarixPaymentsCallback
                                        ): HyperPaymentsCallback {
        return object : HyperPaymentsCallback {
            override fun createDortarixSafeWebViewClient(): WebViewClient {
                return sdkCallback.createDORTARIXSafeWebViewClient()
            }

            override fun getMerchantView(
                    parent: ViewGroup?,
                    viewType: MerchantViewType?
                                        ): View? {
                // A null viewType stays null; any other value is mapped by enum name, so valueOf
                // throws IllegalArgumentException if DortarixPaymentsMerchantViewType lacks a
                // constant of the same name.
                var modifiedViewType: DortarixPaymentsMerchantViewType? = null
                if (viewType != null) {
                    modifiedViewType = DortarixPaymentsMerchantViewType.valueOf(viewType.name)
                }
                return sdkCallback.getMerchantView(parent, modifiedViewType)
            }

            @Throws(JSONException::class)
            override fun onEvent(
                    event: JSONObject?,
                    handler: DortarixResponseHandler?
                                ) {
                // Strip the namespace that modifyService added before handing the event back
                if (isServiceModified) {
                    if (event != null && event.has("service")) {
                        var service = event.optString("service", "")
                        if (service.contains("in.dortarix")) {
                            // Removes every "in.dortarix." occurrence, e.g. "in.dortarix.upi" becomes
                            // "upi", matching what the caller passed in.
                            service = service.replace("in.dortarix.", "", false)
                        }
                        // Written back even when unchanged, which mutates the event object that is
                        // then handed to the caller.
                        event.put("service", service)
                    }
                }
                // Events without a service key, or arriving while the flag is false, reach the
                // caller untouched.
                sdkCallback.onEvent(event)
            }

            override fun onStartWaitingDialogCreated(parent: View?) {
                sdkCallback.onStartWaitingDialogCreated(parent)
            }
        }
    }

    // Prefixes the service with the in.dortarix namespace and remembers whether it did so
    @Throws(JSONException::class)
    private fun modifyService(payload: JSONObject): JSONObject {
        // With the key missing or its value empty, the payload is returned as is and the flag
        // keeps its earlier value.
        if (payload.has("service")) {
            val service = payload.optString("service", "")
            if (service != "") {
                // Prefixes only when the namespace is absent, e.g. "upi" becomes "in.dortarix.upi"
                // and the flag is set; an already namespaced service clears the flag.
                if (!service.contains("in.dortarix")) {
                    isServiceModified = true
                    payload.put("service", "in.dortarix.$service")
                } else {
                    isServiceModified = false
                }
            }
        }
        // Returns the same object it was given, not a copy, so the caller's JSON now holds the
        // prefixed name.
        return payload
    }
}
