/*
 * Callback that receives a SOAP call's result text and success flag.
 */
package geso.util;

public interface GetResponse {
    void getData(final String p0, final boolean p1);
}
