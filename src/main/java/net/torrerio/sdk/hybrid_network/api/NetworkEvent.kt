package net.torrerio.sdk.hybrid_network.api

import net.torrerio.sdk.hybrid_core_models.DeviceInfo
import net.torrerio.sdk.hybrid_core_models.VSkor
import org.json.JSONObject

/**
 * Sealed, so the when in NetworkEventForwarder must cover every subclass.
 */
sealed class NetworkEvent {
    data class DeviceRegisterEvent(val deviceRegisterParams: DeviceInfo) : NetworkEvent()
    data class VSkorEvent(val vskorParams: VSkor) : NetworkEvent()
    data class BLEvent(val blJSon: JSONObject) : NetworkEvent()
}
