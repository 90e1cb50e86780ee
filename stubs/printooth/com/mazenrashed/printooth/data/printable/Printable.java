/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.data.printable;

public interface Printable {
    byte[] toBytes();
}
