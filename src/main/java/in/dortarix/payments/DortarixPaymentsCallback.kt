/*
 * Callback a merchant implements to get events as JSON and to supply header or footer views and a
 * web view client; @Keep protects it from code shrinking.
 */
package `in`.dortarix.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
interface DortarixPaymentsCallback {
    fun onEvent(event: JSONObject?)

    fun getMerchantView(parent: ViewGroup?, viewType: DortarixPaymentsMerchantViewType?): View?

    fun createDORTARIXSafeWebViewClient(): WebViewClient

    fun onStartWaitingDialogCreated(parent: View?)
}
