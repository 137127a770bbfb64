/*
 * Exposes one endpoint string that is computed on first access and cached for later calls.
 */
package zenroVex;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DefaultEndpointProvider {
    private static final Lazy<String> lazyEndpoint = LazyKt.lazy(VskorUrlProvider.INSTANCE);

    public static String getEndpoint() {
        return lazyEndpoint.getValue();
    }
}
