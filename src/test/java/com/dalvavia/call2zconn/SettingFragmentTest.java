/*
 * Tests the settings form that changes either the password or the PIN. Radio buttons relabel the
 * three fields and the submit button, and local checks refuse empty or mismatched input. The
 * server checks the current value before saving. fill sets the current, new and confirmation
 * fields in that order.
 */
package com.dalvavia.call2zconn;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SettingFragmentTest extends AppTest {

    static void fill(View form, String current, String fresh, String confirmation) {
        ((EditText) form.findViewById(R.id.pass1Txt)).setText(current);
        ((EditText) form.findViewById(R.id.pass2Txt)).setText(fresh);
        ((EditText) form.findViewById(R.id.pass3Txt)).setText(confirmation);
    }

    @Test
    public void radioButtonsSwitchTheFormAndEmptyOrMismatchedFieldsAreRefused() {
        View form = open(loginDealer(), R.id.nav_setting).getView();
        click(form, "PIN");
        assertEquals("Current PIN", text(form, R.id.textView1));
        assertEquals("Change Pincode", text(form, R.id.passSubmmit));
        // In PIN mode the new-value field takes only digits, masked like a password.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, ((EditText) form.findViewById(R.id.pass2Txt)).getInputType());
        // With nothing filled in, the empty current PIN is the first refusal.
        click(form, "Change Pincode");
        assertEquals("Enter current pincode", toast());

        click(form, "Password");
        assertEquals("New Password", text(form, R.id.textView2));
        fill(form, "dealer123", "one", "two");
        click(form, "Change Password");
        // "one" and "two" differ, so the mismatch is caught before any request.
        assertEquals("New and confirmation password dose not matched", toast());
    }

    @Test
    public void serverChecksTheCurrentPasswordAndTheNewOneIsKept() {
        MainActivity main = loginDealer();
        View form = open(main, R.id.nav_setting).getView();
        // A wrong current password gets past the local checks and is refused by the server in the
        // error box.
        fill(form, "wrong", "fresh1", "fresh1");
        click(form, "Change Password");
        assertEquals(View.VISIBLE, form.findViewById(R.id.errorBox).getVisibility());
        assertEquals("Current password is wrong", text(form, R.id.errorBox_txt));

        fill(form, "dealer123", "fresh1", "fresh1");
        click(form, "Change Password");
        assertEquals(View.VISIBLE, form.findViewById(R.id.successBox).getVisibility());
        // On success the new password replaces the stored one.
        assertEquals("fresh1", main.getSharedPreferences("visualConfig", 0).getString("password", null));

        View statement = open(main, R.id.nav_statement).getView();
        // Opening the statement afterwards checks that a later server request still succeeds after
        // the change.
        assertEquals("0.00", text(statement, R.id.text_transaction_amount_state));

        form = open(main, R.id.nav_setting).getView();
        click(form, "PIN");
        // 1234 is the dealer's current PIN; 8642 becomes the new one at the server.
        fill(form, "1234", "8642", "8642");
        click(form, "Change Pincode");
        assertEquals("8642", backend.users.get("dealer").pin);
    }
}
