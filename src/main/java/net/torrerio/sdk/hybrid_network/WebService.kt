/*
 * Base class that opens and configures an HttpURLConnection for POSTing a compressed octet-stream
 * body when it is constructed, and leaves the sending to subclasses through sendData. The shared
 * static helpers write a body along with its length header, and read a reply either as
 * decrypted-then-decompressed bytes or as plain UTF-8 text. Subclasses can add headers by
 * overriding setRequestProperties, which runs inside the constructor.
 */
package net.torrerio.sdk.hybrid_network

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import net.torrerio.sdk.hybrid_common.CommonSettings
import net.torrerio.sdk.hybrid_common.Constants
import net.torrerio.sdk.hybrid_common.LogUtils
import net.torrerio.sdk.hybrid_security.api.NetworkSecurity

import org.json.JSONObject

import zenroVex.GzipCodec
import zenroVex.MessageHolder

abstract class WebService {

    val urlAddress: String
    val postData: JSONObject
    val enableEncryption: Boolean
    protected var connection: HttpURLConnection
        private set

    /**
     * The connection is opened here, so a malformed URL throws during construction. At this point
     * the connection is only configured, not yet connected.
     */
    constructor(urlAddress: String, postData: JSONObject, enableEncryption: Boolean = false) {
        this.urlAddress = urlAddress
        this.postData = postData
        this.enableEncryption = enableEncryption
        connection = createConnection(URL(urlAddress), enableEncryption)
    }

    abstract fun <T> sendData(): MessageHolder

    private fun createConnection(url: URL, useEncryption: Boolean): HttpURLConnection {

        val urlConnection = url.openConnection() as HttpURLConnection
        // This is assigned before setRequestProperties runs, so an override that reads connection
        // sees this instance.
        connection = urlConnection

        urlConnection.apply {
            requestMethod = "POST"
            doOutput = true
            // Both timeouts are 20000 ms, which is 20 seconds.
            connectTimeout = 20000
            readTimeout = 20000
            setRequestProperty(Constants.CONTENT_TYPE, Constants.OCTET_STREAM)
            setRequestProperty(Constants.CONTENT_ENCODING, Constants.GZIP)
            setRequestProperty(Constants.ACCEPT_ENCODING, Constants.APPLICATION_GZIP)
            // The encryption header is sent only when the caller asks for it and the global rule
            // allows it, the same check that sendData uses.
            if (useEncryption && CommonSettings.UPLOAD_ENCRYPT_RULE)
                setRequestProperty(Constants.HEADER_ENC_KEY, Constants.HEADER_ENC_VALUE)
        }

        setRequestProperties()
        return connection
    }

    open fun setRequestProperties() {}

    companion object {
        private val TAG = LogUtils.makeLogTag("WebService")

        @JvmStatic
        var eTagForSettings: String? = null
        private var eTagForRules: String? = null

        @JvmStatic
        protected fun writeRequestBody(urlConnection: HttpURLConnection, bs: ByteArray?) {
            // Content-Length must be set before outputStream is requested, because headers can no
            // longer change once the stream is open. A null body fails here with a
            // NullPointerException.
            urlConnection.setRequestProperty(Constants.CONTENT_LENGTH, bs!!.size.toString())
            val os = DataOutputStream(urlConnection.outputStream)
            os.write(bs)
            os.flush()
            os.close()
        }

        @JvmStatic
        protected fun readDecryptedResponse(connection: HttpURLConnection): String {
            val inputStream = connection.inputStream
            val bs = GzipCodec.readAllBytes(inputStream)
            // The order is decrypt and then decompress, the reverse of how GZipPostService builds
            // its request body.
            return GzipCodec.decompress(NetworkSecurity.getInstance().decrypt(bs))
        }

        @JvmStatic
        protected fun readResponseText(urlConnection: HttpURLConnection): String {
            val bufferedReader = BufferedReader(
                InputStreamReader(urlConnection.inputStream, Constants.UTF8)
            )
            val sb = StringBuilder()
            var line: String? = null

            // readLine drops line terminators, so a multi-line body is joined without newlines.
            // For example, "a\nb" comes back as "ab".
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
            }

            val text = sb.toString()
            try {
                bufferedReader.close()
            } catch (e: Exception) {
                LogUtils.LOGE(TAG, "Exception while closing reader", e)
            }
            return text
        }
    }
}
