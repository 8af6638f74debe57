/*
 * Calls toString on a non-null object and discards the result.
 */
package geso.model;

public final class TichLuy$$ExternalSyntheticToStringIfNotNull0 {
    public static void m(Object obj) {
        if (obj != null) {
            obj.toString();
        }
    }
}
