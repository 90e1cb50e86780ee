/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;

import com.mazenrashed.printooth.Printooth;

// No printer can be found here: it pairs the one stand-in printer and says so to its caller.
public class ScanningActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Printooth.INSTANCE.init(this);
        Printooth.INSTANCE.setPrinter("Stand-in printer");
        setResult(RESULT_OK);
        finish();
    }
}
