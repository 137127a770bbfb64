/*
 * Checks GZipPostService against a local HttpServer that records each request and answers as the
 * current test sets it. The send helper builds a service for a loopback URL, runs sendData, and
 * returns its Message with a Recorder of the callbacks. The tests read both right away, so they
 * expect sendData to finish the whole exchange before it returns. The encryption rule is a global,
 * so teardown resets it along with stopping the server.
 */
package net.torrerio.sdk.hybrid_network

import android.os.Message
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import net.torrerio.sdk.hybrid_common.CommonSettings
import net.torrerio.sdk.hybrid_common.Constants
import net.torrerio.sdk.hybrid_security.api.NetworkSecurity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zenroVex.GzipCodec

@RunWith(RobolectricTestRunner::class)
class GZipPostServiceTest {

    /**
     * It carries a command, and the noCommand case shows that a record without one is never sent.
     */
    private val posted = JSONObject().put("command", "VSKOR").put("score", 87)
    /**
     * The string has no spaces, and Android's JSONObject keeps insertion order, so the parsed
     * answer's toString() equals this string exactly.
     */
    private val answer = "{\"status\":\"received\",\"records\":1}"
    /**
     * These lists are written on the server's dispatcher thread and read on the test thread, hence
     * CopyOnWriteArrayList.
     */
    private val received = CopyOnWriteArrayList<HttpExchange>()
    private val bodies = CopyOnWriteArrayList<ByteArray>()
    private var reply: (HttpExchange, ByteArray) -> Unit = { _, _ -> }
    private lateinit var server: HttpServer

    private class Recorder : GZipPostService.OnResponseListener {
        var success: JSONObject? = null
        var error: Throwable? = null
        override fun onSuccess(response: JSONObject) { success = response }
        override fun onError(errorMessage: Throwable) { error = errorMessage }
    }

    @Before
    fun startServer() {
        // Port 0 lets the OS choose a free port, which send reads back from server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readAllBytes()
            received += exchange
            bodies += body
            reply(exchange, body)
            // Closing ends the exchange so the client sees a complete response.
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
        // CommonSettings is a process-wide object, so a rule left on would encrypt uploads in
        // later tests.
        CommonSettings.UPLOAD_ENCRYPT_RULE = false
    }

    private fun answerWith(status: Int, type: String, body: ByteArray) {
        // Sends a fixed-length body. HttpExchange would switch to chunked encoding for length 0,
        // but every body here is non-empty.
        reply = { exchange, _ ->
            exchange.responseHeaders.set(Constants.CONTENT_TYPE, type)
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    private fun send(json: JSONObject = posted, encrypt: Boolean = false,
                     port: Int = server.address.port): Pair<Message, Recorder> {
        val recorder = Recorder()
        val holder = GZipPostService("http://localhost:$port/upload", json, encrypt, recorder).sendData<Any>()
        return holder.message as Message to recorder
    }

    @Test
    fun answerOf200Gives1001AndOnSuccess() {
        answerWith(200, Constants.APPLICATION_GZIP, GzipCodec.compress(answer))
        // The flag alone, without the rule, sends a plain gzip body.
        val (message, recorder) = send(encrypt = true)
        assertEquals(1001, message.what)
        assertEquals(answer, message.obj)
        assertEquals(answer, recorder.success.toString())
        assertEquals(posted.toString(), GzipCodec.decompress(bodies.single()))
        assertFalse(received.single().requestHeaders.containsKey(Constants.HEADER_ENC_KEY))

        // A plain JSON answer without the gzip type is accepted uncompressed.
        answerWith(200, "application/json", answer.toByteArray())
        val (plain, plainRecorder) = send()
        assertEquals(1001, plain.what)
        assertEquals(answer, plain.obj)
        assertEquals(answer, plainRecorder.success.toString())
    }

    @Test
    fun failuresGive9001Or9002AndOnError() {
        answerWith(500, "text/plain", "down".toByteArray())
        val (status, statusRecorder) = send()
        assertEquals(9001, status.what)
        // On a non-2xx status, the error's message is just the status code.
        assertEquals("500", statusRecorder.error?.message)

        answerWith(200, "text/plain", "not json".toByteArray())
        val (text, textRecorder) = send()
        assertEquals(9001, text.what)
        assertNull(textRecorder.success)
        // A 200 whose body is not JSON still counts as failure 9001, with no success callback.
        assertTrue(textRecorder.error != null)

        val (noCommand, _) = send(JSONObject().put("score", 87))
        assertEquals(9001, noCommand.what)
        // The count stays at 2 because the record without a command fails before any request is
        // made.
        assertEquals(2, received.size)

        // Binds a free port and closes it at once, so the connection is refused and the
        // IOException path gives 9002.
        val closedPort = ServerSocket(0).use { it.localPort }
        val (io, ioRecorder) = send(port = closedPort)
        assertEquals(9002, io.what)
        assertTrue(ioRecorder.error is java.io.IOException)
    }

    @Test
    fun encryptedUploadSendsHeaderAndDecryptsAnswer() {
        CommonSettings.UPLOAD_ENCRYPT_RULE = true
        val security = NetworkSecurity.getInstance()
        // The test shares the singleton's key, so it can build an answer the service will decrypt
        // and read back what the service sent.
        val encryptedAnswer = security.encrypt(GzipCodec.compress(answer))
        answerWith(200, Constants.APPLICATION_GZIP, encryptedAnswer)

        val (message, recorder) = send(encrypt = true)
        // The rule and the flag together add the header and encrypt the gzip body.
        assertEquals(Constants.HEADER_ENC_VALUE, received.single().requestHeaders.getFirst(Constants.HEADER_ENC_KEY))
        assertEquals(posted.toString(), GzipCodec.decompress(security.decrypt(bodies.single())))
        assertEquals(1001, message.what)
        assertEquals(answer, message.obj)
        assertEquals(answer, recorder.success.toString())
    }
}
