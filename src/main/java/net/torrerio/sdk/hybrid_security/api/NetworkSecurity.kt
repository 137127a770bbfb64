/*
 * Encrypts and decrypts byte arrays with AES-GCM under one fixed key, through a single shared
 * instance.
 */
package net.torrerio.sdk.hybrid_security.api

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM under the key that the telemetry server shares. Each encrypted message starts with its
 * random IV, so decrypt takes exactly what encrypt gives.
 */
class NetworkSecurity private constructor() {

    /**
     * The key size comes from the constant's UTF-8 byte count: 16 bytes give AES-128.
     */
    private val key = SecretKeySpec(SHARED_KEY.toByteArray(Charsets.UTF_8), "AES")
    private val random = SecureRandom()

    fun encrypt(data: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        // A fresh Cipher on each call keeps the shared instance usable from several threads.
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // Output is the IV, then the ciphertext, then a 16-byte tag, so 100 bytes in give 12 + 100
        // + 16 = 128 bytes out.
        return iv + cipher.doFinal(data)
    }

    fun decrypt(data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        // A changed message or a different key fails the tag check and throws AEADBadTagException.
        return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_SIZE = 12
        private const val TAG_BITS = 128
        private const val SHARED_KEY = "hybrid-telemetry"

        private val INSTANCE = NetworkSecurity()

        @JvmStatic
        fun getInstance(): NetworkSecurity = INSTANCE
    }
}
