/* Stand-in for the printer maker's SDK (a device's library, not served): what util/impressoraBluetooth calls. */
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    public Printer(InputStream in, OutputStream out) {
    }

    public PrinterInformation getInformation() {
        return new PrinterInformation();
    }

    public void release() {
    }
}
