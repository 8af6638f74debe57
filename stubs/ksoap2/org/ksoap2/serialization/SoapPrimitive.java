/*
 * Stand-in for ksoap2's SoapPrimitive (the library is not served here): own code, only what the app calls.
 */
package org.ksoap2.serialization;

/** An element of the reply that holds text only; toString() gives that text. */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
