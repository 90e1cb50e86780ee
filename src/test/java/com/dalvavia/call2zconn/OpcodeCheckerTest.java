/*
 * Covers the operator-code screen. At launch the built-in code is checked, which stores the
 * operator's domain, directory, scheme and ads value and moves on to login. A typed code is
 * checked by the button and refused for no network, an empty field or an unknown code. The
 * Register button starts an intent for the stored scheme and domain.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpcodeCheckerTest extends AppTest {

    @Test
    public void builtInCodeIsCheckedAtStartAndLeadsToLogIn() {
        Activity top = StartApp.launch();

        assertTrue(top instanceof LoginPage);
        SharedPreferences config = top.getSharedPreferences("visualConfig", 0);
        // These four values are read back from the visualConfig preferences written during
        // start-up.
        assertEquals("operator.example", config.getString("domain", null));
        assertEquals("api", config.getString("app_dir", null));
        assertEquals("http", config.getString("http_value", null));
        assertEquals("1", config.getString("ads_per", null));

        Activity checker = Robolectric.buildActivity(OpcodeChecker.class).setup().get();
        find(checker.getWindow().getDecorView(), "Register").performClick();
        assertEquals("http://operator.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void typedCodeIsCheckedByTheButton() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the checker warns as soon as it is set up; the real network info
        // is restored afterwards so the button checks can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity checker = Robolectric.buildActivity(OpcodeChecker.class).setup().get();
        assertEquals("Failed to reach server. Please check your network connection or try again later.", toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        type(checker, R.id.loginOpcode, "");
        click(checker, "Check Operator");
        assertEquals("Enter your Opertor-Code", toast());

        type(checker, R.id.loginOpcode, "999999");
        // An unknown code keeps the checker on top and answers with a dialog rather than a toast.
        assertEquals(checker, click(checker, "Check Operator"));
        assertEquals("Invalid Operator Code", dialogMessage());

        type(checker, R.id.loginOpcode, Backend.OPERATOR_CODE);
        assertTrue(click(checker, "Check Operator") instanceof LoginPage);
    }
}
