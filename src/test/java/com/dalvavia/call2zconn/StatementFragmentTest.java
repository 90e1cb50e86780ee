/*
 * Checks a user's statement totals: balance added, balance cancelled, the due between them and
 * spending on orders. It also checks the date search, which needs a from date.
 */
package com.dalvavia.call2zconn;

import android.view.View;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class StatementFragmentTest extends AppTest {

    @Test
    public void totalsComeFromTheUsersOrdersAndTransfersAndTheDateSearchFilters() {
        addUser("alpha", 4);
        dealerPays("alpha", "addval", "100");
        dealerPays("alpha", "cancelval", "30");
        // alpha orders one of card 12 straight at the server, which shows below as 1.00 of orders.
        call("flexiload.php", "user", "alpha", "pass", "alphapass", "pincode", "4321", "number", "12", "quan", "1");
        MainActivity main = (MainActivity) login("alpha", "alphapass");
        View statement = open(main, R.id.nav_statement).getView();
        assertEquals("100.00", text(statement, R.id.text_transaction_amount_state));
        assertEquals("30.00", text(statement, R.id.text_transaction_re_amount));
        // The due is added minus cancelled: 100 - 30 = 70.
        assertEquals("70.00", text(statement, R.id.text_transaction_due_amount));
        assertEquals("1.00", text(statement, R.id.text_transaction_pro_amount));

        click(statement, "Search");
        assertEquals("Please Select From Date", toast());

        pickDate(main, statement.findViewById(R.id.searchDateFrom), LocalDate.now().plusDays(1));
        pickDate(main, statement.findViewById(R.id.searchDateTo), LocalDate.now().plusDays(1));
        click(statement, "Search");
        // A range starting tomorrow holds none of today's records, so every total drops to 0.00.
        assertEquals("0.00", text(statement, R.id.text_transaction_amount_state));
        assertEquals("0.00", text(statement, R.id.text_transaction_pro_amount));
    }
}
