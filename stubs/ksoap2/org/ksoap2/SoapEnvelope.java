/*
 * Stand-in for ksoap2's SoapEnvelope (the library is not served here): own code, only what the app calls.
 */
package org.ksoap2;

/** A SOAP 1.1 envelope: bodyOut is the request, bodyIn the parsed reply (or null before a call). */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
