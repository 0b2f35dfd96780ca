// Stand-in for the maker's payment SDK, which needs the maker's servers.
package `in`.dortarix.hypersdk.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import `in`.dortarix.hypersdk.core.MerchantViewType
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import org.json.JSONObject

interface HyperPaymentsCallback {
    fun createDortarixSafeWebViewClient(): WebViewClient
    fun getMerchantView(parent: ViewGroup?, viewType: MerchantViewType?): View?
    fun onEvent(event: JSONObject?, handler: DortarixResponseHandler?)
    fun onStartWaitingDialogCreated(parent: View?)
}

interface ActivityLaunchDelegate

interface IntentSenderDelegate

interface RequestPermissionDelegate
