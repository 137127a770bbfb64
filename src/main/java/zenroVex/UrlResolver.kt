/*
 * Maps command names to stored URL strings through resolve, giving an empty result for any unknown
 * command.
 */
package zenroVex

object UrlResolver {

    private val pairedUrl: String by lazy { "" }
    private val scannedUrl: String by lazy { "" }
    var pendingCount = 0


    /**
     * Matching is exact and case-sensitive on "PAIRED_URL" and "SCANNED_URL".
     */
    fun resolve(command: String): String = when (command) {
        "PAIRED_URL" -> pairedUrl
        "SCANNED_URL" -> scannedUrl
        else -> ""
    }
}
