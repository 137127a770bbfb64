/*
 * Lazily creates one shared coroutine scope on the IO dispatcher the first time ensureScope is
 * called.
 */
package zenroVex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object IoScope {

    private var scope: CoroutineScope? = null
    fun ensureScope() {
        if(scope==null) {
            // SupervisorJob keeps a failing child coroutine from cancelling the scope or its
            // siblings.
            scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        }
    }
}
