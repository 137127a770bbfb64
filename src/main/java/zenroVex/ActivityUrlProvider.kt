/*
 * Returns the fixed relative path "sdk/activity" whenever invoked as a function.
 */
package zenroVex

object ActivityUrlProvider : ()->String {
    override fun invoke(): String {
        return "sdk/activity"
    }
}
