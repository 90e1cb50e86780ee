/*
 * Checks the statement-of-account screen. The user box suggests users under the caller, and Search
 * and Add Payment refuse to run without a chosen or searched user. A search shows that user's
 * totals, and Add Payment opens the payment screen for the user last found. An unknown user clears
 * both the totals and that link.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoaFragmentTest extends AppTest {

    @Test
    public void searchShowsTheTotalsOfAUserUnderTheCallerAndAddPaymentOpensItsPayment() {
        addUser("alpha", 4);
        dealerPays("alpha", "addval", "100");
        MainActivity main = loginDealer();
        View soa = open(main, R.id.nav_soa).getView();
        AutoCompleteTextView id = soa.findViewById(R.id.soa_src_usrid);
        assertEquals("alpha", id.getAdapter().getItem(0));

        click(soa, "Add Payment");
        assertEquals("Please search a user", toast());
        click(soa, "Search");
        assertEquals("Please select userid", toast());

        id.setText("alpha");
        click(soa, "Search");
        assertEquals("100.00", text(soa, R.id.text_soa_adding));
        assertEquals("0.00", text(soa, R.id.text_soa_received));
        assertEquals("0.00", text(soa, R.id.text_soa_remitted));
        // With 100 added and nothing received or remitted, the due is the full 100.
        assertEquals("100.00", text(soa, R.id.text_soa_due));

        soa.findViewById(R.id.soa_add_payment).performClick();
        Activity payment = StartApp.follow(main);
        assertTrue(payment instanceof PaymentActivity);
        assertEquals("alpha", payment.getIntent().getStringExtra("userid"));

        id.setText("nobody");
        soa.findViewById(R.id.soa_src_button).performClick();
        StartApp.settle();
        assertEquals("No such user under you", toast());
        // A failed search empties the totals and forgets the earlier user, so Add Payment asks for
        // a search again.
        assertEquals("", text(soa, R.id.text_soa_due));
        soa.findViewById(R.id.soa_add_payment).performClick();
        assertEquals("Please search a user", toast());
    }
}
