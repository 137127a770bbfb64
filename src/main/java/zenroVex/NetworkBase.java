/*
 * Declares an empty abstract base type with no members or behavior.
 */
package zenroVex;

public abstract class NetworkBase {
}
