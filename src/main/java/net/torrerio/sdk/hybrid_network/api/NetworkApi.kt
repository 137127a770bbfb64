package net.torrerio.sdk.hybrid_network.api

import android.content.Context
import android.os.Message
import android.util.Log
import kotlin.coroutines.CoroutineContext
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
            val contextList: CoroutineContext = this.coroutineContext
            withContext(contextList) {
                Log.e("NetworkApi", "in withContext(coroutineContext)...")
                NetworkEventBus.getNetworkEvents().collect(NetworkEventForwarder(appContext))
            }
        }
    }

    internal fun postJson(url: String, jsonineString: String) {
        IoScope.ensureScope()
        val isFuture = true
        // Throws JSONException on malformed input before any request is sent.
        val jsonobject = JSONObject(jsonineString)
        // Falls back to an empty message when the request yields no response
        val myResponse = GZipPostService(url, jsonobject, isFuture, null).sendData<Any>().message as Message?
            ?: Message.obtain()
    }
}
