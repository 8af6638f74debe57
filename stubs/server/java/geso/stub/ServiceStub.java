/*
 * Stand-in for the sales web service (the .NET ASMX service ServiceSS.asmx at MainInfo.URL_REAL, SOAP 1.1,
 * namespace http://tempuri.org/), which cannot be had here. A small HTTP server on 127.0.0.1:9999 that answers
 * each web method from a data file; tests and the start command run it in-process (ServiceStub.start()).
 * The hosts file stubs/server/hosts points the app's host name at this machine.
 *
 * Data files: stubs/server/data/<Method>.tsv, UTF-8, one tab-separated table per web method.
 *   - Lines starting with '#' are comments, except the lines "#string COLUMN" (see below) and
 *     "#reply COLUMN ...": the columns it names are answer only, even where a request parameter has their name.
 *   - The first other line names the columns; each line after it is a row.
 *   - A row matches a request when, for every request parameter that names one of its columns, the cell
 *     equals the parameter's value (compared as text). Columns that name no parameter are answer only.
 *   - Without "#string", the method answers a .NET DataSet: the matching rows, every column of each row
 *     (getResponse().getProperty(1).getProperty(0) holds the rows). No matching row gives an empty diffgram.
 *   - With "#string COLUMN", the method answers a plain string: that column of the first matching row.
 *     No matching row gives an empty string.
 * A method without a data file answers a SOAP fault (HTTP 500), as the real service does for an unknown
 * SOAPAction. Every call is recorded in order (method name and parameters): see calls().
 */
package geso.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceStub implements HttpHandler {
    public static final String PATH = "/ServiceTDV/ServiceSS.asmx";
    public static final int PORT = 9999;
    public static final File DATA = new File("stubs/server/data");

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final ServiceStub HANDLER = new ServiceStub();
    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

    /** One request the stand-in received: the web method and its parameters, in the order sent. */
    public static final class Call {
        public final String method;
        public final Map<String, String> params;

        Call(String method, Map<String, String> params) {
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + params;
        }
    }

    /**
     * Starts the server once per JVM and routes it to this class. Robolectric loads a copy of this class in each
     * of its sandboxes, so the server lives in the system properties and each copy binds its own handler.
     */
    public static synchronized void start() throws IOException {
        Properties shared = System.getProperties();
        HttpServer server = (HttpServer) shared.get(ServiceStub.class.getName());
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.start();
            shared.put(ServiceStub.class.getName(), server);
        }
        Object bound = shared.get(PATH);
        if (bound != HANDLER) {
            if (bound != null) {
                server.removeContext(PATH);
            }
            server.createContext(PATH, HANDLER);
            shared.put(PATH, HANDLER);
        }
    }

    /** The calls received so far, oldest first. */
    public static List<Call> calls() {
        synchronized (CALLS) {
            return new ArrayList<Call>(CALLS);
        }
    }

    /** The calls received so far to one web method, oldest first. */
    public static List<Call> calls(String method) {
        List<Call> list = new ArrayList<Call>();
        for (Call call : calls()) {
            if (call.method.equals(method)) {
                list.add(call);
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = "";
        int status = 200;
        String body;
        try {
            Element request = element(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getElementsByTagNameNS(SOAP_ENV, "Body").item(0).getFirstChild());
            method = request.getLocalName();
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Element e = element(request.getFirstChild()); e != null; e = element(e.getNextSibling())) {
                params.put(e.getLocalName(), e.getTextContent());
            }
            CALLS.add(new Call(method, params));
            File file = new File(DATA, method + ".tsv");
            if (!file.isFile()) {
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: "
                        + exchange.getRequestHeaders().getFirst("SOAPAction") + ".");
            }
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + answer(file, params) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception ex) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(ex.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The inside of <MethodResult>: a DataSet of the matching rows, or the "#string" column of the first. */
    private static String answer(File file, Map<String, String> params) throws IOException {
        String stringColumn = null;
        List<String> reply = new ArrayList<String>();
        String[] columns = null;
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.replace("\r", "");
            if (line.startsWith("#string ")) {
                stringColumn = line.substring(8).trim();
            } else if (line.startsWith("#reply ")) {
                reply = List.of(line.substring(7).trim().split(" +"));
            } else if (line.startsWith("#") || line.isEmpty()) {
                continue;
            } else if (columns == null) {
                columns = line.split("\t", -1);
            } else if (matches(columns, line.split("\t", -1), params, reply)) {
                rows.add(line.split("\t", -1));
            }
        }
        if (stringColumn != null) {
            int i = List.of(columns).indexOf(stringColumn);
            return rows.isEmpty() ? "" : escape(cell(rows.get(0), i));
        }
        StringBuilder sb = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\">"
                + "<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\"><xs:complexType>"
                + "<xs:sequence>");
        for (String column : columns) {
            sb.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\"/>");
        }
        sb.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>")
                .append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!rows.isEmpty()) {
            sb.append("<NewDataSet xmlns=\"\">");
            for (int r = 0; r < rows.size(); r++) {
                sb.append("<Table diffgr:id=\"Table").append(r + 1).append("\" msdata:rowOrder=\"").append(r).append("\">");
                for (int i = 0; i < columns.length; i++) {
                    sb.append('<').append(columns[i]).append('>').append(escape(cell(rows.get(r), i)))
                            .append("</").append(columns[i]).append('>');
                }
                sb.append("</Table>");
            }
            sb.append("</NewDataSet>");
        }
        return sb.append("</diffgr:diffgram>").toString();
    }

    private static boolean matches(String[] columns, String[] row, Map<String, String> params, List<String> reply) {
        for (int i = 0; i < columns.length; i++) {
            String value = reply.contains(columns[i]) ? null : params.get(columns[i]);
            if (value != null && !value.equals(cell(row, i))) {
                return false;
            }
        }
        return true;
    }

    private static String cell(String[] row, int i) {
        return i >= 0 && i < row.length ? row[i] : "";
    }

    /** The node itself or, if it is no element, the next element after it; null if none. */
    private static Element element(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
