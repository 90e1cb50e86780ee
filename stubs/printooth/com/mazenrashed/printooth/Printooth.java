/*
 * Stand-in for the Bluetooth printer library that CardDetails imports (com.mazenrashed.printooth), which no
 * registry serves. A printer is a device: this keeps only what CardDetails calls. See README.md, "Stand-ins".
 */
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();
    private SharedPreferences preferences;

    private Printooth() {
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("printooth", Context.MODE_PRIVATE);
    }

    public void setPrinter(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public boolean hasPairedPrinter() {
        return preferences.getString("name", null) != null;
    }

    public PairedPrinter getPairedPrinter() {
        return hasPairedPrinter() ? new PairedPrinter(preferences.getString("name", null)) : null;
    }

    public void removeCurrentPrinter() {
        preferences.edit().clear().apply();
    }

    public Printing printer() {
        return new Printing();
    }
}
