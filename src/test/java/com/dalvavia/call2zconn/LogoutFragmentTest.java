/*
 * Checks that choosing logout from the drawer of a logged-in main screen lands on the login
 * screen, with "logout" as its action and with the stored username and password removed.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogoutFragmentTest extends AppTest {

    @Test
    public void logoutClearsTheCredentialsAndOpensLogIn() {
        MainActivity main = loginDealer();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Activity top = StartApp.follow(main);

        assertTrue(top instanceof LoginPage);
        assertEquals("logout", top.getIntent().getStringExtra("action"));
        assertTrue(main.isFinishing());
        SharedPreferences config = top.getSharedPreferences("visualConfig", 0);
        assertNull(config.getString("username", null));
        assertNull(config.getString("password", null));
        // The login form must not carry the old password over either.
        assertEquals("", text(top, R.id.loginPassword));
    }
}
