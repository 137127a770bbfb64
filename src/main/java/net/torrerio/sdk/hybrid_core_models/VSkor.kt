/*
 * Turns a device's score into a VSKOR JSON record, with the app's package name and the score kept
 * as a number.
 */
package net.torrerio.sdk.hybrid_core_models

import android.content.Context
import org.json.JSONObject

data class VSkor(val deviceId: String, val score: Int) {

    fun toJSon(context: Context): JSONObject = JSONObject()
        .put("command", "VSKOR")
        .put("packageName", context.packageName)
        .put("deviceId", deviceId)
        .put("score", score)
}
