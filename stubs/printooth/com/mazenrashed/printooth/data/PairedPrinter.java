/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.data;

public class PairedPrinter {
    private final String name;

    public PairedPrinter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
