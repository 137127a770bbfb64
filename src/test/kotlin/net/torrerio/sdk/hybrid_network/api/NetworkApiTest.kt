/*
 * Drives NetworkApi end to end: each test posts an event on NetworkEventBus and checks which path
 * and JSON TelemetryServer recorded. The collector runs on an Unconfined scope whose handler
 * gathers uncaught exceptions. The server's records are a static list, so setup clears them, and
 * teardown cancels the scope before stopping the server.
 */
package net.torrerio.sdk.hybrid_network.api

import com.sun.net.httpserver.HttpsServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.torrerio.sdk.hybrid_core_models.DeviceInfo
import net.torrerio.sdk.hybrid_core_models.VSkor
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telemetry.TelemetryServer

@RunWith(RobolectricTestRunner::class)
class NetworkApiTest {

    private val app = RuntimeEnvironment.getApplication()
    private val failures = CopyOnWriteArrayList<Throwable>()
    // Unconfined, as an app's main-thread scope: the collector subscribes before collectNetworkEvents returns.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined + CoroutineExceptionHandler { _, e -> failures += e })
    private lateinit var server: HttpsServer

    @Before
    fun startCollecting() {
        TelemetryServer.RECORDS.clear()
        // Listens on loopback port 443, with the keystore path read relative to the working
        // directory.
        server = TelemetryServer.start("stubs/telemetry.p12")
        NetworkApi.collectNetworkEvents(scope, app)
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop(0)
    }

    /**
     * runBlocking lets plain test methods call postEvent, and the assertions right after it expect
     * the event to have reached the server by then.
     */
    private fun post(event: NetworkEvent) = runBlocking { NetworkEventBus.postEvent(event) }

    private fun received() = TelemetryServer.RECORDS.map { it[0] to it[1] }

    @Test
    fun forwardsDeviceRegistration() {
        val device = DeviceInfo("device-1", "Pixel 8")
        post(NetworkEvent.DeviceRegisterEvent(device))
        assertEquals(listOf("/sdk/activity/register" to device.toJSon(app).toString()), received())
    }

    @Test
    fun forwardsVskor() {
        val vskor = VSkor("device-1", 87)
        post(NetworkEvent.VSkorEvent(vskor))
        assertEquals(listOf("/sdk/activity/vskor" to vskor.toJSon(app).toString()), received())
    }

    @Test
    fun forwardsBlEventToItsCommandsPath() {
        val json = JSONObject().put("command", "PAIRED_URL").put("mac", "00:11:22:33:44:55")
        post(NetworkEvent.BLEvent(json))
        // A PAIRED_URL record is expected at the root path, unchanged.
        assertEquals(listOf("/" to json.toString()), received())
    }

    @Test
    fun blEventWithoutCommandEndsCollection() {
        post(NetworkEvent.BLEvent(JSONObject().put("mac", "00:11:22:33:44:55")))
        post(NetworkEvent.VSkorEvent(VSkor("device-1", 87)))
        // The missing command throws JSONException in the collector, which ends the collection, so
        // the VSkor event after it is never sent.
        assertTrue(failures.single() is JSONException)
        assertEquals(emptyList<Pair<String, String>>(), received())
    }
}
