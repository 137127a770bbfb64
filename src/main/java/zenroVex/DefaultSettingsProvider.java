/*
 * Returns a settings string computed once, on the first getSettings call; the class cannot be
 * instantiated.
 */
package zenroVex;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DefaultSettingsProvider {

  private DefaultSettingsProvider() {}

  private static final Lazy<String> lazySettings = LazyKt.lazy(ActivityUrlProvider.INSTANCE);

  public static final String getSettings() {
    return lazySettings.getValue();
  }
}
