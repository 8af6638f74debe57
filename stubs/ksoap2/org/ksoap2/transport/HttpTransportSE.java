/*
 * Stand-in for ksoap2's HttpTransportSE (the library is not served here): own code, only what the app calls.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends the envelope's bodyOut as a SOAP 1.1 request over HTTP POST and parses the reply into bodyIn. */
public class HttpTransportSE {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;
    /**
     * Ignored in this stub; in ksoap2, setting it keeps the request and response text for reading
     * after the call.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // The envelope's version and dotNet flag are not read, so the request is always SOAP 1.1
        // with the parameters in the method's namespace; ksoap2 instead writes the request from
        // the envelope's own settings.
        byte[] request = writeRequest((SoapObject) envelope.bodyOut);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // Fixed for SOAP 1.1 in this stub; for a SOAP 1.2 envelope, ksoap2 sends
            // application/soap+xml and no SOAPAction header.
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null || (status >= 400 && !isXml(connection))) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.bodyIn = readBody(in);
            } finally {
                in.close();
            }
            if (envelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) envelope.bodyIn;
            }
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isXml(HttpURLConnection connection) {
        String type = connection.getContentType();
        return type != null && type.contains("xml");
    }

    private static byte[] writeRequest(SoapObject method) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace()))
                .append("\">");
        for (int i = 0; i < method.getPropertyCount(); i++) {
            String name = method.getPropertyName(i);
            Object value = method.getProperty(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(method.getName()).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The Body's first element: a SoapFault for a fault, else the parsed element. */
    private static Object readBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(in, StandardCharsets.UTF_8));
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                && SOAP_ENV.equals(parser.getNamespace()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body in the reply");
            }
        }
        parser.nextTag();
        Object element = readElement(parser);
        if (element instanceof SoapObject && "Fault".equals(((SoapObject) element).getName())) {
            SoapObject fault = (SoapObject) element;
            return new SoapFault(fault.getPropertySafelyAsString("faultcode"),
                    fault.getPropertySafelyAsString("faultstring"));
        }
        return element;
    }

    /** Reads the element the parser stands on: child elements make a SoapObject, text a SoapPrimitive. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        // Attributes or namespace declarations mark a complex element, which stays an object when empty
        // (a DataSet's diffgram with no rows); a bare empty element is an empty text value.
        int depth = parser.getDepth();
        boolean complex = parser.getAttributeCount() > 0
                || parser.getNamespaceCount(depth) > parser.getNamespaceCount(depth - 1);
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
        }
        if (object == null && text.length() == 0 && complex) {
            object = new SoapObject(namespace, name);
        }
        return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
    }
}
