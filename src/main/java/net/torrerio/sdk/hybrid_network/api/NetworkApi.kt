package net.torrerio.sdk.hybrid_network.api

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.torrerio.sdk.hybrid_network.GZipPostService
import org.json.JSONObject
import zenroVex.IoScope

object NetworkApi {
    /**
     * Each call starts another collector, so every later event is forwarded once per call.
     * Collecting a shared flow never completes, so this runs until the scope is cancelled.
     */
    fun collectNetworkEvents(coroutineScope: CoroutineScope, appContext: Context) {
        Log.e("NetworkApi", "collectNetworkEvents is called...")
        coroutineScope.launch {
            Log.e("NetworkApi", "in coroutineScope.launch...")
            withContext(coroutineContext) {
                Log.e("NetworkApi", "in withContext(coroutineContext)...")
                NetworkEventBus.getNetworkEvents().collect(NetworkEventForwarder(appContext))
            }
        }
    }

    internal fun postJson(url: String, jsonString: String) {
        IoScope.ensureScope()
        val enableEncryption = true
        // Throws JSONException on malformed input before any request is sent.
        val jsonobject = JSONObject(jsonString)
        GZipPostService(url, jsonobject, enableEncryption, null).sendData<Any>()
    }
}
