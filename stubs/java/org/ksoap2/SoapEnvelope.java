/*
 * Stand-in for ksoap2-android, which no registry reachable here serves. Written from the calls of
 * util/WebService only: a SOAP 1.1 envelope with header elements and one body element.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Before the call, what was sent; after it, the result read back from the reply. */
    public Object bodyIn;
    public Element[] headerOut;
    protected Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
