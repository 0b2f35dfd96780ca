// Stand-in for the maker's payment SDK, which needs the maker's servers: it keeps its state and answers
// from its input through the callback it got.
package `in`.dortarix.services

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.ui.*
import org.json.JSONObject

interface TenantParams {
    val bridgeClasses: List<Class<out HyperBridge?>>
    val bootLoaderEndpoint: String
    val logsEndPoint: JSONObject?
    val tenant: String
}

class HyperServices(private var activity: FragmentActivity?, private var container: ViewGroup?, tenantParams: TenantParams, clientId: String) {
    constructor(context: Context, tenantParams: TenantParams, clientId: String) : this(null, null, tenantParams, clientId)

    var isInitialised = false
    var callback: HyperPaymentsCallback? = null
    private var service = ""
    private val shown = mutableListOf<View>()
    val delegates = mutableListOf<Any>()

    fun initiate(payload: JSONObject, callback: HyperPaymentsCallback) = initiate(null, null, payload, callback)

    fun initiate(activity: FragmentActivity, payload: JSONObject, callback: HyperPaymentsCallback) = initiate(activity, null, payload, callback)

    fun initiate(activity: FragmentActivity?, container: ViewGroup?, payload: JSONObject, callback: HyperPaymentsCallback) {
        bind(activity, container)
        this.callback = callback
        isInitialised = true
        answer("initiate_result", payload)
    }

    fun process(payload: JSONObject) = process(null, null, payload)

    fun process(activity: FragmentActivity, payload: JSONObject) = process(activity, null, payload)

    // Shows the page and the merchant's views in the container, else the activity's content
    fun process(activity: FragmentActivity?, container: ViewGroup?, payload: JSONObject) {
        bind(activity, container)
        val cb = callback ?: return
        val a = this.activity ?: return
        onBackPressed()
        val host = this.container ?: a.requireViewById(android.R.id.content)
        cb.onStartWaitingDialogCreated(host)
        val page = WebView(a).apply { webViewClient = cb.createDortarixSafeWebViewClient() }
        (MerchantViewType.entries.mapNotNull { cb.getMerchantView(host, it) } + page).forEach { host.addView(it); shown += it }
        answer("process_result", payload)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) = answer("activity_result") { put("resultCode", resultCode) }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
            answer("permissions_result") { permissions.forEachIndexed { i, p -> put(p, grantResults[i]) } }

    fun onBackPressed() = shown.isNotEmpty().also { shown.onEach { (it.parent as? ViewGroup)?.removeView(it) }.clear() }

    fun resetActivity(activity: FragmentActivity) {
        this.activity = activity
        container = null
    }

    fun setActivityLaunchDelegate(delegate: ActivityLaunchDelegate) { delegates += delegate }

    fun setIntentSenderDelegate(delegate: IntentSenderDelegate) { delegates += delegate }

    fun setRequestPermissionDelegate(delegate: RequestPermissionDelegate) { delegates += delegate }

    fun terminate(payload: JSONObject? = null) {
        onBackPressed()
        answer("terminate_result", payload)
        isInitialised = false
        callback = null
    }

    private fun bind(activity: FragmentActivity?, container: ViewGroup?) {
        this.activity = activity ?: this.activity
        this.container = container ?: this.container
    }

    // The event names the service as received last
    private fun answer(event: String, payload: JSONObject? = null, extra: JSONObject.() -> Unit = {}) {
        payload?.let { service = it.optString("service") }
        callback?.onEvent(JSONObject().put("event", event).put("service", service).apply(extra), null)
    }

    companion object {
        private fun prefetched(context: Context) = context.getSharedPreferences("prefetched", Context.MODE_PRIVATE)

        fun getVersions(context: Context) = JSONObject(prefetched(context).all)

        fun preFetch(context: Context, payload: JSONObject) =
                prefetched(context).edit().putString(payload.getString("service"), payload.optString("version")).apply()
    }
}
