/*
 * Contract for anything that can produce a token string on demand.
 */
package net.torrerio.sdk.hybrid_network

interface JWT {
    fun generateToken(): String
}
