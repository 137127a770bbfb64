/*
 * Builds the path by appending "/register" to DefaultSettingsProvider.getSettings().
 */
package zenroVex

object RegisterUrlProvider : ()->String {

    override fun invoke(): String {
        return "${DefaultSettingsProvider.getSettings()}/register"
    }
}
