package `in`.dortarix.payments

import androidx.annotation.Keep

// Mapped by name from the SDK's MerchantViewType
@Keep
enum class DortarixPaymentsMerchantViewType { HEADER, FOOTER }
