/*
 * Exercises the payment screen opened from a user-list row. It shows the chosen user's name, type,
 * status and balance, and it adds or cancels balance after a PIN confirmation. It keeps the same
 * user when recreated from its intent. openPayment builds the shared start: alpha, a type-4 user
 * holding 50 under the dealer, reached through the dealer's user list.
 */
package com.dalvavia.call2zconn;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PaymentActivityTest extends AppTest {

    PaymentActivity openPayment() {
        addUser("alpha", 4).balance = 50;
        MainActivity main = loginDealer();
        open(main, R.id.nav_user_list);
        // Row 0 is alpha, the only user added; its addBalance button opens the payment screen.
        return (PaymentActivity) UserlistFragmentTest.tapRow(main, 0, R.id.addBalance);
    }

    @Test
    public void showsTheUserAndAddsBalanceWithThePin() {
        PaymentActivity payment = openPayment();
        assertEquals("alpha", text(payment, R.id.payment_username));
        assertEquals("RESELLER-1", text(payment, R.id.payment_usertype));
        assertEquals("Active", text(payment, R.id.payment_userstatus));
        assertEquals("50.00", text(payment, R.id.payment_user_recharge_balance));

        type(payment, R.id.add_balance, "100");
        type(payment, R.id.trans_notes, "cash paid");
        click(payment, "ADD BALANCE");
        // PIN 1234 confirms the transfer of 100: alpha goes from 50 to 150 and the dealer ends at
        // 900.
        confirm(payment, "1234");

        assertEquals(View.VISIBLE, payment.findViewById(R.id.successBox).getVisibility());
        assertEquals("150.00", text(payment, R.id.payment_user_recharge_balance));
        assertEquals(150.0, backend.users.get("alpha").balance, 0.001);
        assertEquals(900.0, backend.users.get("dealer").balance, 0.001);
    }

    @Test
    public void aTurnOfTheScreenShowsTheSameUserAgain() {
        // Rebuilding from the same intent with a non-null saved state stands for a rotation; the
        // user must be found again from the intent.
        PaymentActivity turned = Robolectric.buildActivity(PaymentActivity.class, openPayment().getIntent()).setup(new Bundle()).get();
        StartApp.settle();
        // The title is the user id in upper case inside the payment heading.
        assertEquals("PAYMENT FOR ALPHA: ", turned.getSupportActionBar().getTitle());
        assertEquals("50.00", text(turned, R.id.payment_user_recharge_balance));
    }

    @Test
    public void cancelSwitchesTheFormAndEmptyFieldsWrongPinOrTooMuchAreRefused() {
        PaymentActivity payment = openPayment();
        // Choosing Cancel relabels the heading and button, so the same form now takes balance
        // away.
        click(payment, "Cancel");
        assertEquals("Cancel Balance", text(payment, R.id.adding_balance));
        assertEquals("CANCEL BALANCE", text(payment, R.id.addbalancebutton));

        click(payment, "CANCEL BALANCE");
        assertEquals("Please Enter Add Amount", toast());
        type(payment, R.id.add_balance, "80");
        click(payment, "CANCEL BALANCE");
        assertEquals("Please Enter Transfer Notes", toast());

        type(payment, R.id.trans_notes, "refund");
        click(payment, "CANCEL BALANCE");
        // A wrong PIN is refused before the amount is checked.
        confirm(payment, "9999");
        assertEquals("Wrong PIN", text(payment, R.id.errorBox_txt));

        click(payment, "CANCEL BALANCE");
        confirm(payment, "1234");
        assertEquals(View.VISIBLE, payment.findViewById(R.id.errorBox).getVisibility());
        // 80 is more than alpha's 50, so the cancel is refused with the 50.00 limit in the message
        // and the balance stays at 50.
        assertEquals("The amount must be above 0 and at most 50.00", text(payment, R.id.errorBox_txt));
        assertEquals(50.0, backend.users.get("alpha").balance, 0.001);
    }
}
