/*
 * Covers the user list of a logged-in user. Rows show id, balance, status, parent and a block
 * toggle, and the list can be searched by id and type. Row buttons open payment and details for
 * that row's user. tapRow presses a button on one row of the list now shown and returns the screen
 * on top afterwards, which stays the main screen for the toggle.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserlistFragmentTest extends AppTest {

    // the user list's row for a user, with a button tapped; gives the screen on top afterwards
    static Activity tapRow(MainActivity main, int row, int button) {
        // The list is taken from the fragment now shown, so the user list must be open first.
        ListView list = current(main).getView().findViewById(R.id.CSCHEDULE);
        list.getChildAt(row).findViewById(button).performClick();
        return StartApp.follow(main);
    }

    @Test
    public void listsTheUsersUnderTheLoggedInOneAndTheSearchNarrowsIt() {
        addUser("alpha", 4).balance = 50;
        addUser("beta", 5);
        View screen = open(loginDealer(), R.id.nav_user_list).getView();
        ListView list = screen.findViewById(R.id.CSCHEDULE);
        // Both users are under the dealer, so both are listed, alpha first.
        assertEquals(2, list.getCount());
        View alpha = list.getChildAt(0);
        assertEquals("alpha", text(alpha, R.id.cust_id));
        assertEquals("50.00", text(alpha, R.id.cust_r_balance));
        assertEquals("Active", text(alpha, R.id.cust_status));
        assertEquals("dealer", text(alpha, R.id.cust_parent));
        assertEquals("DO-BLOCK", text(alpha, R.id.activeblockbttn));

        ((android.widget.EditText) screen.findViewById(R.id.searchCustId)).setText("bet");
        ((Spinner) screen.findViewById(R.id.searchCustType)).setSelection(1);
        click(screen, "Search");
        assertEquals(1, list.getCount());
        assertEquals("beta", text(list.getChildAt(0), R.id.cust_id));

        ((android.widget.EditText) screen.findViewById(R.id.searchCustId)).setText("nobody");
        click(screen, "Search");
        // An id that matches nobody empties the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void activeBlockTogglesTheUserAtTheServerAndOnTheRow() {
        addUser("alpha", 4);
        addUser("beta", 5);
        MainActivity main = loginDealer();
        open(main, R.id.nav_user_list);
        // The same row view is read after each toggle, so its status and button texts must change
        // on that view.
        View row = ((ListView) current(main).getView().findViewById(R.id.CSCHEDULE)).getChildAt(0);

        tapRow(main, 0, R.id.activeblockbttn);
        assertFalse(backend.users.get("alpha").active);
        assertEquals("Block", text(row, R.id.cust_status));
        assertEquals("DO-ACTIVE", text(row, R.id.activeblockbttn));

        tapRow(main, 0, R.id.activeblockbttn);
        assertTrue(backend.users.get("alpha").active);
        assertEquals("Active", text(row, R.id.cust_status));
        assertEquals("DO-BLOCK", text(row, R.id.activeblockbttn));

        tapRow(main, 1, R.id.activeblockbttn);
        assertFalse(backend.users.get("beta").active);
        // Row 1 is read fresh from the current list.
        assertEquals("Block", text(((ListView) current(main).getView().findViewById(R.id.CSCHEDULE)).getChildAt(1), R.id.cust_status));

        // alpha goes to blocked, beta back to active, then alpha to active again, so each row
        // keeps its own state through mixed taps.
        tapRow(main, 0, R.id.activeblockbttn);
        tapRow(main, 1, R.id.activeblockbttn);
        tapRow(main, 0, R.id.activeblockbttn);
        assertTrue(backend.users.get("alpha").active);
        assertEquals("Active", text(row, R.id.cust_status));
        assertEquals("DO-BLOCK", text(row, R.id.activeblockbttn));
    }

    @Test
    public void rowButtonsOpenPaymentAndDetailsForThatUser() {
        addUser("alpha", 4);
        addUser("beta", 5);
        MainActivity main = loginDealer();
        open(main, R.id.nav_user_list);

        // Row 1 is beta, so its payment screen receives "beta" as userid.
        Activity payment = tapRow(main, 1, R.id.addBalance);
        assertTrue(payment instanceof PaymentActivity);
        assertEquals("beta", payment.getIntent().getStringExtra("userid"));

        Activity details = tapRow(main, 0, R.id.showcustdetails);
        assertTrue(details instanceof CusdetailsActivity);
        assertEquals("alpha", details.getIntent().getStringExtra("userid"));
    }
}
