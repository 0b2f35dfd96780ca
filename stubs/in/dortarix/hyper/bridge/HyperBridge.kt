// Stand-in for the maker's payment SDK, which needs the maker's servers.
package `in`.dortarix.hyper.bridge

abstract class HyperBridge
