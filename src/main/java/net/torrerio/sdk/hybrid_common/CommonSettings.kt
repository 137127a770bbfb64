/*
 * Holds one process-wide, mutable switch for encrypting uploads, shared by every caller.
 */
package net.torrerio.sdk.hybrid_common

object CommonSettings {
    /**
     * Uploads that ask for encryption are encrypted only while this rule is on; off until the app
     * sets it.
     */
    @JvmField
    var UPLOAD_ENCRYPT_RULE = false
}
