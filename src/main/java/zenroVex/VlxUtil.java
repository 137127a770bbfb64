/*
 * Final class with no fields, whose public int constructor delegates to the private one.
 */
package zenroVex;

public final class VlxUtil {

  private VlxUtil() {}

  public VlxUtil(int i) {
    this();
  }
}
