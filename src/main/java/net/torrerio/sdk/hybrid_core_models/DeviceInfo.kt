/*
 * Turns a device's id and model into a DEVICE_REGISTER JSON record stamped with the calling app's
 * package name.
 */
package net.torrerio.sdk.hybrid_core_models

import android.content.Context
import org.json.JSONObject

data class DeviceInfo(val deviceId: String, val model: String) {

    fun toJSon(context: Context): JSONObject = JSONObject()
        .put("command", "DEVICE_REGISTER")
        .put("packageName", context.packageName)
        .put("deviceId", deviceId)
        .put("model", model)
}
