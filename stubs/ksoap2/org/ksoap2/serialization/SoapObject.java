/*
 * Stand-in for ksoap2's SoapObject (the library is not served here): own code, only what the app calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An element with child elements (or none and no text): the request method with its parameters, or a part of
 * the reply. Properties keep their names and their order; an index past the end throws
 * ArrayIndexOutOfBoundsException, which callers take for "no rows".
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new Vector<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        names.add(propertyName);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String propertyName) {
        int i = names.indexOf(propertyName);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + propertyName);
        }
        return values.get(i);
    }

    public boolean hasProperty(String propertyName) {
        return names.contains(propertyName);
    }

    /** The property's text, or "" when there is no such property. */
    public String getPropertySafelyAsString(String propertyName) {
        int i = names.indexOf(propertyName);
        Object v = i < 0 ? null : values.get(i);
        return v == null ? "" : v.toString();
    }

    /**
     * Always "anyType" whatever the name; ksoap2 prints the element's own name before the brace.
     */
    @Override
    public String toString() {
        // "anyType{}" for an empty element, as the callers test for
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
