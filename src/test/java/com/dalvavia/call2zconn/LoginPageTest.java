/*
 * Checks that the right credentials reach MainActivity and store the server's profile in
 * visualConfig, and that a wrong password or an empty field keeps the login screen.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginPageTest extends AppTest {

    @Test
    public void rightCredentialsReachTheMainScreenWithTheProfileStored() {
        Activity main = login("dealer", "dealer123");

        assertTrue(main instanceof MainActivity);
        // Mode 0 is MODE_PRIVATE, the mode LoginPage writes with.
        SharedPreferences profile = main.getSharedPreferences("visualConfig", 0);
        assertEquals("dealer", profile.getString("username", null));
        assertEquals("1", profile.getString("usertype", null));
        assertEquals("Top Dealer", profile.getString("userfullname", null));
        assertEquals("01700000000", profile.getString("userPhonenumber", null));
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        Activity page = login("dealer", "wrong");
        assertTrue(page instanceof LoginPage);
        assertEquals("Wrong user ID or password", dialogMessage());

        type(page, R.id.loginPassword, "");
        // An empty password is caught on the phone: the screen stays and a toast asks for the
        // password.
        assertEquals(page, click(page, "Login"));
        assertEquals("Enter your Password", toast());
    }
}
