/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.utilities;

import com.mazenrashed.printooth.data.printable.Printable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

// Turns printables into the ESC/POS bytes the paired printer would get, and keeps them to be read back.
public class Printing {
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private PrintingCallback printingCallback;

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(ArrayList<Printable> printables) {
        for (Printable printable : printables) {
            byte[] bytes = printable.toBytes();
            sent.write(bytes, 0, bytes.length);
        }
        if (printingCallback != null) printingCallback.printingOrderSentSuccessfully();
    }

    public byte[] getSentBytes() {
        return sent.toByteArray();
    }
}
