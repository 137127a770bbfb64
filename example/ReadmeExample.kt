/*
 * Starts the SDK's collector on an Unconfined scope, posts a DeviceRegisterEvent, a VSkorEvent and
 * a BLEvent through NetworkEventBus, then cancels the scope to stop collecting. No assertion
 * follows, so the run only shows that posting and forwarding throw nothing.
 */
package example

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.torrerio.sdk.hybrid_core_models.DeviceInfo
import net.torrerio.sdk.hybrid_core_models.VSkor
import net.torrerio.sdk.hybrid_network.api.NetworkApi
import net.torrerio.sdk.hybrid_network.api.NetworkEvent
import net.torrerio.sdk.hybrid_network.api.NetworkEventBus
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's example: Robolectric plays the app that forwards three events to the telemetry server. */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun forwardThreeEvents() = runBlocking {
        val appContext = RuntimeEnvironment.getApplication()
        // Unconfined starts collecting before collectNetworkEvents returns, so no event is dropped.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        NetworkApi.collectNetworkEvents(scope, appContext)

        NetworkEventBus.postEvent(NetworkEvent.DeviceRegisterEvent(DeviceInfo("device-1", "Pixel 8")))
        NetworkEventBus.postEvent(NetworkEvent.VSkorEvent(VSkor("device-1", 87)))
        // The BLEvent's JSON needs a command, since NetworkApiTest shows that one without it ends
        // collection with a JSONException.
        NetworkEventBus.postEvent(NetworkEvent.BLEvent(JSONObject().put("command", "PAIRED_URL").put("mac", "00:11:22:33:44:55")))
        scope.cancel()
    }
}
