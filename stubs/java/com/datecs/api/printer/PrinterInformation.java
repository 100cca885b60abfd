/* Stand-in for the printer maker's SDK (a device's library, not served): what util/impressoraBluetooth names. */
package com.datecs.api.printer;

public class PrinterInformation {
}
