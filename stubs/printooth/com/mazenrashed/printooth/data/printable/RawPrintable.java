/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.data.printable;

public class RawPrintable implements Printable {
    private final byte[] bytes;

    private RawPrintable(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toBytes() {
        return bytes;
    }

    public static class Builder {
        private final byte[] bytes;

        public Builder(byte[] bytes) {
            this.bytes = bytes;
        }

        public RawPrintable build() {
            return new RawPrintable(bytes);
        }
    }
}
