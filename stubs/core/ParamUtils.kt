// Stand-in for the account SDK's parameter helper (core.ParamUtils).
package core

object ParamUtils {
    /** The entries of both maps; those of [extra] win. */
    @JvmStatic
    fun merge(base: Map<String, String>?, extra: Map<String, String>?): Map<String, String> =
        base.orEmpty() + extra.orEmpty()
}
