/*
 * Stand-in for ksoap2-android (see org.ksoap2.SoapEnvelope). Writes the request with kxml2 and
 * reads back the text of the first element inside the <Method>Response element of the reply.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Parameters in the namespace of the method element, as ASP.NET services read them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Returns bodyIn as it is, a SoapPrimitive or null, whereas ksoap2 unwraps the response object
     * and throws SoapFault when the reply was a fault.
     */
    public Object getResponse() {
        return bodyIn;
    }

    public byte[] write() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer xs = new KXmlSerializer();
        xs.setOutput(out, "UTF-8");
        xs.startDocument("UTF-8", null);
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element e : headerOut) {
                e.write(xs);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        SoapObject metodo = (SoapObject) bodyOut;
        String ns = dotNet ? metodo.getNamespace() : "";
        xs.setPrefix("", metodo.getNamespace());
        xs.startTag(metodo.getNamespace(), metodo.getName());
        for (PropertyInfo p : metodo.getProperties()) {
            xs.startTag(ns, p.name);
            // Values go out as bare text with no xsi:type attributes, which ksoap2 writes unless
            // implicitTypes is set.
            if (p.getValue() != null) {
                xs.text(p.getValue().toString());
            }
            xs.endTag(ns, p.name);
        }
        xs.endTag(metodo.getNamespace(), metodo.getName());
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
        return out.toByteArray();
    }

    /** A Fault throws; a result with elements inside it is no primitive and leaves bodyIn null. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        KXmlParser xp = new KXmlParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(in, null);
        bodyIn = null;
        int nivel = -1;
        StringBuilder texto = null;
        for (int ev = xp.next(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
            if (ev == XmlPullParser.START_TAG) {
                if (nivel < 0 && xp.getName().equals("Body")) {
                    nivel = xp.getDepth();
                } else if (nivel > 0 && xp.getDepth() == nivel + 1 && xp.getName().equals("Fault")) {
                    // The faultstring comes back as an IOException message; ksoap2 reads the fault
                    // into a SoapFault instead.
                    throw new IOException(lerFault(xp));
                } else if (nivel > 0 && xp.getDepth() == nivel + 2) {
                    texto = new StringBuilder();
                } else if (nivel > 0 && xp.getDepth() > nivel + 2) {
                    return;
                }
            } else if (ev == XmlPullParser.TEXT && texto != null) {
                texto.append(xp.getText());
            } else if (ev == XmlPullParser.END_TAG && texto != null) {
                bodyIn = new SoapPrimitive(texto.toString());
                return;
            }
        }
    }

    private static String lerFault(XmlPullParser xp) throws IOException, XmlPullParserException {
        for (int ev = xp.next(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
            if (ev == XmlPullParser.START_TAG && xp.getName().equals("faultstring")) {
                return xp.nextText();
            }
        }
        return "SOAP Fault";
    }
}
