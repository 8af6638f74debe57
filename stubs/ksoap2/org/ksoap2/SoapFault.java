/*
 * Stand-in for ksoap2's SoapFault (the library is not served here): own code, only what the app calls.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP fault in the reply, with the server's faultstring as its message. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
