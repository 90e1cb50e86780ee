/*
 * Drives the main screen after a login. It covers the drawer header's name and its tap-to-load
 * balance, the home notice and notification channel, and screens left before the server answers.
 * It also covers which menu items each user type sees and the return to login when the account is
 * blocked. Each test logs in through the shared helpers and changes the backend's fields between
 * steps to see the screen follow the server.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void drawerShowsNameAndTappedBalanceAndHomeRunsTheNotice() {
        MainActivity main = loginDealer();
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        // Idling the main looper for five seconds lets delayed work run, so the balance line has
        // settled on its tap hint before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Top Dealer", text(header, R.id.usrName));
        assertTrue(text(header, R.id.usrbalance).endsWith("Tap for Balance"));

        // The server's balance is changed after login, so the shown 750 proves the tap fetches a
        // fresh value; 750 is shown as "750.00 USD".
        backend.users.get("dealer").balance = 750;
        header.findViewById(R.id.usrbalance).performClick();
        // settle is called before the header is read, so the tap's answer has been applied.
        StartApp.settle();
        assertEquals("Balance: 750.00 USD.", text(header, R.id.usrbalance));
        // Another five seconds later the text is back to the hint, so the shown balance is only
        // temporary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(header, R.id.usrbalance).endsWith("Tap for Balance"));

        assertEquals("Welcome to call2zconn: new game cards are in.", text(main, R.id.userNotice));
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("call2zconn"));
    }

    @Test
    public void screensLeftBeforeTheServerAnswersCloseQuietly() {
        addUser("alpha", 4);
        MainActivity main = loginDealer();
        // Each item, logout included, is opened and left before its answer arrives; no late answer
        // may finish the activity or disturb the next screen.
        for (int item : new int[]{R.id.nav_home, R.id.nav_user_list, R.id.nav_wallet, R.id.nav_transaction,
                R.id.nav_rates, R.id.nav_soa, R.id.nav_logout}) {
            openBeforeAnswers(main, item);
        }
        // A user list opened normally at the end must still load and show alpha.
        View users = open(main, R.id.nav_user_list).getView();
        assertFalse(main.isFinishing());
        assertEquals("alpha", text(users, R.id.cust_id));
    }

    @Test
    public void resellerMenuItemsShowForTypesOneToFourOnly() {
        NavigationView nav = loginDealer().findViewById(R.id.nav_view);
        // The dealer account sees all four reseller items.
        for (int item : new int[]{R.id.nav_user, R.id.nav_user_list, R.id.nav_soa, R.id.nav_rates}) {
            assertTrue(nav.getMenu().findItem(item).isVisible());
        }

        // Type 5 lies outside one to four, so the same four items are hidden while the wallet
        // stays visible.
        addUser("shop", 5);
        nav = login("shop", "shoppass").findViewById(R.id.nav_view);
        for (int item : new int[]{R.id.nav_user, R.id.nav_user_list, R.id.nav_soa, R.id.nav_rates}) {
            assertFalse(nav.getMenu().findItem(item).isVisible());
        }
        assertTrue(nav.getMenu().findItem(R.id.nav_wallet).isVisible());
    }

    @Test
    public void blockedAccountGoesBackToLogInWithItsCredentialsCleared() {
        addUser("shop", 5);
        MainActivity main = (MainActivity) login("shop", "shoppass");
        // Blocking the account at the server after login only shows up on the next request, here
        // the balance tap.
        backend.users.get("shop").active = false;

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.usrbalance).performClick();
        Activity top = StartApp.follow(main);

        assertTrue(top instanceof LoginPage);
        assertEquals("Your ID or UPLINE ID is BLOCK", toast());
        // The stored password is removed and the login form's username starts empty.
        assertNull(top.getSharedPreferences("visualConfig", 0).getString("password", null));
        assertEquals("", text(top, R.id.loginUsername));
    }
}
