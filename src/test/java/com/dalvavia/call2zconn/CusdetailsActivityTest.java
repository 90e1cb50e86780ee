/*
 * Opens a user under the dealer from the user list and checks the shown details. It then changes
 * that user's password, PIN and name, each confirmed with the dealer's PIN, and checks that a
 * wrong PIN lands in the error box. The assertions read the same User record that the back end
 * changes.
 */
package com.dalvavia.call2zconn;

import android.view.View;

import org.junit.Test;

import server.Backend;

import static org.junit.Assert.assertEquals;

public class CusdetailsActivityTest extends AppTest {

    @Test
    public void showsTheUserAndChangesPasswordPinAndInfoWithThePin() {
        // Type 4 shows as RESELLER-1 on the details screen.
        Backend.User alpha = addUser("alpha", 4);
        alpha.email = "alpha@example.com";
        alpha.phone = "01811111111";
        MainActivity main = loginDealer();
        open(main, R.id.nav_user_list);
        CusdetailsActivity details = (CusdetailsActivity) UserlistFragmentTest.tapRow(main, 0, R.id.showcustdetails);
        assertEquals("alpha", text(details, R.id.adduserid));
        assertEquals("RESELLER-1", text(details, R.id.edituserType));
        assertEquals("User alpha", text(details, R.id.adduserfulln));
        assertEquals("alpha@example.com", text(details, R.id.adduseremail));
        assertEquals("01811111111", text(details, R.id.adduserphone));

        type(details, R.id.adduserpass, "newpass");
        click(details, "Change Password");
        confirm(details, "1234");
        assertEquals("Password of alpha changed", text(details, R.id.successBox_txt));
        assertEquals("newpass", alpha.password);

        type(details, R.id.adduserpin, "");
        click(details, "Change PIN");
        // An empty PIN is refused on the phone, before any confirmation opens.
        assertEquals("Please enter new PIN", toast());
        type(details, R.id.adduserpin, "2468");
        click(details, "Change PIN");
        confirm(details, "1234");
        assertEquals("2468", alpha.pin);

        type(details, R.id.adduserfulln, "Alpha Traders");
        click(details, "Save Info");
        confirm(details, "1234");
        assertEquals(View.VISIBLE, details.findViewById(R.id.successBox).getVisibility());
        assertEquals("Alpha Traders", alpha.fullName);

        click(details, "Save Info");
        // 0000 is not the dealer's PIN, so the server's Wrong PIN message shows in the error box.
        confirm(details, "0000");
        assertEquals(View.VISIBLE, details.findViewById(R.id.errorBox).getVisibility());
        assertEquals("Wrong PIN", text(details, R.id.errorBox_txt));
    }
}
