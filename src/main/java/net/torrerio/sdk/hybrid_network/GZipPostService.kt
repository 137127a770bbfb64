/*
 * Sends a JSON command as a compressed POST body over the connection that the WebService base
 * class has already configured, and reports the HTTP reply both to a callback and as an Android
 * Message. sendData follows one path: log and check the payload, compress it, encrypt it if asked,
 * write it, read the status, then pick a decoder based on the content type and the encryption
 * flag. Every outcome ends with the connection disconnected and a Message wrapped in
 * SuccessMessage. The listener is told about success or error separately.
 */
package net.torrerio.sdk.hybrid_network

import android.os.Message

import java.io.IOException
import java.net.HttpURLConnection
import java.net.ProtocolException

import net.torrerio.sdk.hybrid_common.CommonSettings
import net.torrerio.sdk.hybrid_common.Constants
import net.torrerio.sdk.hybrid_common.LogUtils
import net.torrerio.sdk.hybrid_security.api.NetworkSecurity

import org.json.JSONObject

import zenroVex.GzipCodec
import zenroVex.NetworkBase
import zenroVex.SuccessMessage
import zenroVex.MessageHolder

class GZipPostService : WebService {

    interface OnResponseListener {
        fun onSuccess(response: JSONObject)
        fun onError(errorMessage: Throwable)
    }

    /**
     * This listener is optional. Every callback below is called null-safely, so a service built
     * without a listener still returns its Message.
     */
    private var responseListener: OnResponseListener? = null

    constructor(
        urlAddress: String,
        postData: JSONObject,
        enableEncryption: Boolean,
        responseListener: OnResponseListener?
    ) : super(
        urlAddress,
        postData,
        enableEncryption
    ) {
        this.responseListener = responseListener
    }

    companion object {
        private val logTag = LogUtils.makeLogTag(NetworkBase::class.java)
    }

    override fun <T> sendData(): MessageHolder {
        var message: Message
        try {

            LogUtils.LOGD(logTag, "Request Web Service URL: ", urlAddress)
            LogUtils.LOGD(
                logTag,
                "GZIP DATA !_${postData.getString("command")}_! Request Web Service: ",
                postData.toString()
            )
            // A missing "lat" key is only logged, and the request still goes out.
            if (!postData.has("lat")) {
                LogUtils.LOGE(
                    logTag,
                    "Post document does not have locationInfo for --${postData.getString("command")}-- , please check if this is the intented behaviour."
                )
            }

            var requestBody: ByteArray = GzipCodec.compress(postData.toString())
            LogUtils.LOGD(logTag, "GZIP DATA Request size(gzipped): ", requestBody.size.toString(), " bytes.")

            // Encryption wraps the bytes after compression, so the reply paths below undo it in
            // reverse order. Both the instance flag and the global rule must be true, the same
            // test used when the headers were set.
            if (enableEncryption && CommonSettings.UPLOAD_ENCRYPT_RULE) {
                requestBody = NetworkSecurity.getInstance().encrypt(requestBody)
            }

            writeRequestBody(connection, requestBody)

            val resultCode = connection.responseCode
            LogUtils.LOGD(logTag, "ResponseCode: ", resultCode.toString())

            if (resultCode == HttpURLConnection.HTTP_OK) {
                val response: String?
                val isGzip = Constants.APPLICATION_GZIP.equals(connection.getContentType(), ignoreCase = true)
                // There are three decoders. A gzip content type with encryption is decrypted and
                // then decompressed. A gzip type without encryption is decompressed straight from
                // the stream. Any other type is read as plain text.
                response = if (isGzip) {
                    if (enableEncryption && CommonSettings.UPLOAD_ENCRYPT_RULE) {
                        readDecryptedResponse(connection)
                    } else {
                        GzipCodec.decompressStream(connection.inputStream)
                    }
                } else {
                    readResponseText(connection)
                }

                // Code 1001 is set even when the body is empty, and in that case only the listener
                // is told about the error.
                message = buildMessage(1001, response)

                if (response.isNullOrEmpty()) {
                    responseListener?.onError(Throwable("Response is null or empty"))
                } else {
                    LogUtils.LOGD(logTag, "Response Web Service: ", response)
                    // A body that is not valid JSON throws here and lands in the generic catch,
                    // which replaces the message with code 9001. An exception thrown by onSuccess
                    // does the same and then also triggers onError.
                    val jsonResponse = JSONObject(response)
                    responseListener?.onSuccess(jsonResponse)
                }
            } else {
                val errorMessage =
                    "Service is not responding to request in gzipPostService. Error Code: $resultCode"
                message = buildMessage(9001, errorMessage)
                // The listener receives only the numeric status as the error text.
                responseListener?.onError(Throwable(resultCode.toString()))
            }
        } catch (e: ProtocolException) {
            LogUtils.LOGE(logTag, "ClientProtocolException in gzipPostService", e)
            message = buildMessage(9002, e.toString())
            responseListener?.onError(e)
        } catch (e: IOException) {
            LogUtils.LOGE(logTag, "IOException in gzipPostService", e)
            message = buildMessage(9002, e.toString())
            responseListener?.onError(e)
        } catch (e: Exception) {
            LogUtils.LOGE(logTag, "Exception in gzipPostService", e)
            message = buildMessage(9001, e.toString())
            responseListener?.onError(e)
        } finally {
            // This runs on every path, including after the listener has already been called.
            disconnectConnection()
        }

        return SuccessMessage(message)
    }

    private fun buildMessage(what: Int, obj: String?): Message {
        val message = Message()
        message.what = what
        message.obj = obj
        return message
    }

    private fun disconnectConnection() {
        try {
            connection.disconnect()
        } catch (e: IOException) {
            LogUtils.LOGE(logTag, "Exception while disconnecting the urlConnection", e)
        }
    }
}
