/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (the library is not served here): own code, only what the
 * app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.util.HashMap;
import java.util.Map;

/** The envelope the app builds; getResponse() gives the method's result element from bodyIn. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** A .NET service: the request's parameters are written in the method's own namespace. */
    public boolean dotNet;
    /** Class mappings the callers register; the replies are read as SoapObject and SoapPrimitive anyway. */
    public final Map<String, Class<?>> mappings = new HashMap<String, Class<?>>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class<?> clazz) {
        mappings.put(namespace + ":" + name, clazz);
    }

    /** The result element of the reply: a SoapObject (a DataSet, say) or a SoapPrimitive; null if none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // First property only; with several, ksoap2 returns them all in a Vector.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}
