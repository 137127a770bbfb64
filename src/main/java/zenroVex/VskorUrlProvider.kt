/*
 * Builds the path by appending "/vskor" to DefaultSettingsProvider.getSettings().
 */
package zenroVex

object VskorUrlProvider : ()->String {
    override fun invoke(): String {
        return "${DefaultSettingsProvider.getSettings()}/vskor"
    }
}
