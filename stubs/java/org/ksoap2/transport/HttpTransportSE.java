/* Stand-in for ksoap2-android (see org.ksoap2.SoapEnvelope): POSTs the envelope over HTTP. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] corpo = env.write();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            con.setRequestProperty("SOAPAction", soapAction);
            OutputStream out = con.getOutputStream();
            out.write(corpo);
            out.close();
            // Any status but 200 throws here, so a SOAP fault sent with status 500 never reaches
            // parse; ksoap2 reads the body of a 500 reply as the fault.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + con.getResponseCode());
            }
            InputStream in = con.getInputStream();
            try {
                env.parse(in);
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
