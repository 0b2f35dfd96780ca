// Stand-in for the maker's payment SDK, which needs the maker's servers.
package `in`.dortarix.hypersdk.core

enum class MerchantViewType { HEADER, FOOTER }
