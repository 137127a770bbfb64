package net.torrerio.sdk.hybrid_network.api

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import zenroVex.DefaultEndpointProvider
import zenroVex.DefaultHostProvider
import zenroVex.UrlResolver

internal class NetworkEventForwarder(private val appContext: Context) : FlowCollector<NetworkEvent> {

    /**
     * This runs inside the bus collector, so a slow post here holds up the next postEvent call. An
     * exception thrown here ends the collection and stops all later forwarding.
     */
    override suspend fun emit(value: NetworkEvent) {
        when (value) {
            is NetworkEvent.DeviceRegisterEvent -> {
                Log.e("NetworkApi","in NetworkEvent.DeviceRegisterEvent...")
                NetworkApi.postJson(
                    "https://telemetry.example/${DefaultHostProvider.getHost()}",
                    value.deviceRegisterParams.toJSon(appContext).toString()
                )
            }

            is NetworkEvent.VSkorEvent -> {
                Log.e("NetworkApi","in NetworkEvent.VSkorEvent...")
                val jsonString = value.vskorParams.toJSon(appContext).toString()
                NetworkApi.postJson(
                    "https://telemetry.example/${DefaultEndpointProvider.getEndpoint()}",
                    jsonString
                )
            }

            is NetworkEvent.BLEvent -> {
                Log.e("NetworkApi","in NetworkEvent.BLEvent...")
                // The event must carry a "command" key, because getString throws JSONException
                // when it is absent.
                val command = value.blJSon.getString("command")
                val urlPath: String = UrlResolver.resolve(command)
                NetworkApi.postJson(
                    "https://telemetry.example/$urlPath",
                    value.blJSon.toString()
                )
            }
        }
    }
}
