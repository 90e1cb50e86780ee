/*
 * Tests the add-user form. The type spinner offers the types the logged-in user may create, and
 * empty fields and a password mismatch are refused in a fixed order. A PIN confirmation creates
 * the user under the caller, and the request still completes if the screen is left before the
 * answer. fill sets every field but the type, with a fixed name, PIN and email.
 */
package com.dalvavia.call2zconn;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserFragmentTest extends AppTest {

    static void fill(View form, String id, String password, String confirmation) {
        ((android.widget.EditText) form.findViewById(R.id.adduserfulln)).setText("Corner Shop");
        ((android.widget.EditText) form.findViewById(R.id.adduserid)).setText(id);
        ((android.widget.EditText) form.findViewById(R.id.adduserpass)).setText(password);
        ((android.widget.EditText) form.findViewById(R.id.addusercpass)).setText(confirmation);
        ((android.widget.EditText) form.findViewById(R.id.adduserpin)).setText("5555");
        ((android.widget.EditText) form.findViewById(R.id.adduseremail)).setText("shop@example.com");
    }

    @Test
    public void typeSpinnerOffersWhatTheUsersTypeAllows() {
        Spinner types = open(loginDealer(), R.id.nav_user).getView().findViewById(R.id.addusertype);
        // The dealer may create two types, while a type-4 user is offered only LOCAL-USER.
        assertEquals(2, types.getCount());
        assertEquals("RESELLER-1", types.getItemAtPosition(0));
        assertEquals("LOCAL-USER", types.getItemAtPosition(1));

        addUser("sub", 4);
        types = open((MainActivity) login("sub", "subpass"), R.id.nav_user).getView().findViewById(R.id.addusertype);
        assertEquals(1, types.getCount());
        assertEquals("LOCAL-USER", types.getItemAtPosition(0));
    }

    @Test
    public void emptyFieldsAndAPasswordMismatchAreRefused() {
        View form = open(loginDealer(), R.id.nav_user).getView();
        // Name is checked first, then id, password, their match and the PIN; each step fills one
        // more field to reach the next refusal.
        click(form, "Add User");
        assertEquals("Please Enter Customer Name", toast());

        fill(form, "", "pw", "pw");
        click(form, "Add User");
        assertEquals("Please Enter Customer ID", toast());

        fill(form, "shop1", "", "");
        click(form, "Add User");
        assertEquals("Please Enter Customer Password", toast());

        fill(form, "shop1", "pw", "other");
        click(form, "Add User");
        assertEquals("Customer Password And Confirm Password Miss Match", toast());

        fill(form, "shop1", "pw", "pw");
        ((android.widget.EditText) form.findViewById(R.id.adduserpin)).setText("");
        click(form, "Add User");
        assertEquals("Please Enter Customer PIN", toast());
    }

    @Test
    public void withThePinTheUserIsCreatedAndCanLogIn() {
        MainActivity main = loginDealer();
        View form = open(main, R.id.nav_user).getView();
        ((Spinner) form.findViewById(R.id.addusertype)).setSelection(1);
        fill(form, "shop1", "pw1", "pw1");

        click(form, "Add User");
        // 0000 is not the dealer's PIN, so no user is created and the form stays for another try.
        confirm(main, "0000");
        assertEquals(View.VISIBLE, form.findViewById(R.id.errorBox).getVisibility());
        assertEquals("Wrong PIN", text(form, R.id.errorBox_txt));

        click(form, "Add User");
        confirm(main, "1234");
        assertEquals(View.VISIBLE, form.findViewById(R.id.successBox).getVisibility());
        assertEquals("User shop1 added as LOCAL-USER", text(form, R.id.successBox_txt));
        // The new user's parent is the logged-in caller.
        assertEquals("dealer", backend.users.get("shop1").parent);
        // Logging in with the new credentials reaches the main screen, so the password was stored.
        assertEquals(MainActivity.class, login("shop1", "pw1").getClass());
    }

    @Test
    public void leavingBeforeTheAnswerStillAddsTheUser() {
        MainActivity main = loginDealer();
        View form = open(main, R.id.nav_user).getView();
        fill(form, "shop1", "pw1", "pw1");
        click(form, "Add User");
        // sendPin answers the PIN prompt and the home screen is opened at once; the server must
        // still end up with the user.
        sendPin("1234");
        open(main, R.id.nav_home);
        assertEquals("dealer", backend.users.get("shop1").parent);
    }
}
