/*
 * Names the HTTP headers and values for gzip and encrypted uploads, so the service and its tests
 * build and check requests with the same strings.
 */
package net.torrerio.sdk.hybrid_common

object Constants {
    const val CONTENT_TYPE = "Content-Type"
    const val CONTENT_ENCODING = "Content-Encoding"
    const val ACCEPT_ENCODING = "Accept-Encoding"
    const val CONTENT_LENGTH = "Content-Length"
    const val OCTET_STREAM = "application/octet-stream"
    const val GZIP = "gzip"
    const val APPLICATION_GZIP = "application/gzip"
    // Marks a body encrypted with NetworkSecurity; the server answers encrypted too.
    const val HEADER_ENC_KEY = "X-Encryption"
    const val HEADER_ENC_VALUE = "AES-GCM"
    const val UTF8 = "UTF-8"
}
