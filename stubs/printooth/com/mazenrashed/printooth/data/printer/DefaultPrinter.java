/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.data.printer;

// The ESC/POS values CardDetails names.
public class DefaultPrinter {
    public static final class Companion {
        public static byte getFONT_SIZE_LARGE() {
            return 0x11;
        }

        public static byte getALIGNMENT_LEFT() {
            return 0;
        }

        public static byte getALIGNMENT_CENTER() {
            return 1;
        }

        public static byte getEMPHASIZED_MODE_NORMAL() {
            return 0;
        }

        public static byte getEMPHASIZED_MODE_BOLD() {
            return 1;
        }
    }
}
