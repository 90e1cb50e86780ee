/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {
    void connectingWithPrinter();

    void connectionFailed(String error);

    void onError(String error);

    void onMessage(String message);

    void printingOrderSentSuccessfully();
}
