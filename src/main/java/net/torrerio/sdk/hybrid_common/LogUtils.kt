/*
 * Builds length-limited log tags with a shared prefix and forwards messages to android.util.Log.
 */
package net.torrerio.sdk.hybrid_common

import android.util.Log

object LogUtils {
    private const val LOG_PREFIX = "hybrid_"
    // The longest tag that android.util.Log accepts before API 26.
    private const val MAX_LOG_TAG_LENGTH = 23

    /**
     * Adds the prefix, then cuts to 23 characters, so "GZipPostServiceTest" gives
     * "hybrid_GZipPostServiceT".
     */
    fun makeLogTag(str: String): String = (LOG_PREFIX + str).take(MAX_LOG_TAG_LENGTH)

    fun makeLogTag(cls: Class<*>): String = makeLogTag(cls.simpleName)

    /**
     * Parts are joined with no separator, so "a", "b" logs "ab".
     */
    fun LOGD(tag: String, vararg messages: String) {
        Log.d(tag, messages.joinToString(""))
    }

    fun LOGE(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun LOGE(tag: String, message: String, cause: Throwable) {
        Log.e(tag, message, cause)
    }
}
