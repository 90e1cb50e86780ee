/*
 * Logs in as the dealer, opens About from the drawer and expects the version line there.
 */
package com.dalvavia.call2zconn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AboutFragmentTest extends AppTest {

    @Test
    public void showsTheVersionText() {
        assertEquals("Version:2020.100.01", text(open(loginDealer(), R.id.nav_about).getView(), R.id.text_about));
    }
}
