/*
 * Exposes one host string that its initializer computes once, on the first getHost call.
 */
package zenroVex;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DefaultHostProvider {
    private static final Lazy<String> lazyHost = LazyKt.lazy(RegisterUrlProvider.INSTANCE);

    public static String getHost() {
        return lazyHost.getValue();
    }
}
