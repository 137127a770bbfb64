package net.torrerio.sdk.hybrid_network.api

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object NetworkEventBus {

    /**
     * With no replay or buffer, events emitted while nothing collects are dropped, and emit waits
     * for active collectors.
     */
    private val _networkEvents = MutableSharedFlow<NetworkEvent>()
    private val networkEvents = _networkEvents.asSharedFlow()

    fun getNetworkEvents(): SharedFlow<NetworkEvent> = networkEvents

    suspend fun postEvent(event: NetworkEvent) {
        _networkEvents.emit(event)
    }

}
