package util

/**
 * HashMap copies the entries, so later changes to the source map do not reach the copy.
 */
object MapUtils {
    /** A plain copy that JSONObject accepts as its source map. */
    fun toMap(map: Map<String, Any>): Map<String, Any> = HashMap(map)
}
