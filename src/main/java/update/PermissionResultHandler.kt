/*
 * The pending runtime-permission request of MainActivity.requestAppPermissions. It knows every
 * permission the caller asked for and the ones that were missing, and answers the caller once the
 * launcher's result arrives.
 */
package update

class PermissionResultHandler(
    val callback: Function1<Any?, Any?>,
    val permissions: Array<String>,
    val missing: List<*>,
    val kind: Int
) {
    /**
     * Hands the callback every requested name: one that was already granted maps to TRUE, a missing
     * one to whether [result] granted it (absent counts as refused).
     */
    fun onResult(result: Map<*, *>) {
        val granted = LinkedHashMap<String, Boolean>()
        for (name in permissions) {
            granted[name] = !missing.contains(name) || result[name] == true
        }
        callback.invoke(granted)
    }
}
