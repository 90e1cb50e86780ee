/*
 * Covers the order report. Each row shows an order's id, card, quantity, price, status, balance
 * afterwards, transaction id and discount. A tapped row reveals a details button that opens that
 * order, and a date range filters the list.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransactionFragmentTest extends AppTest {

    @Test
    public void reportListsTheOrdersAndARowsDetailsOpenThatOrder() {
        // This direct order is ORDER:1: two Mobile 20 cards, 2 × 20 = 40 less a 2.00 discount
        // gives 38.00, leaving 962.00.
        call("flexiload.php", "user", "dealer", "pass", "dealer123", "pincode", "1234", "number", "12", "quan", "2");
        MainActivity main = loginDealer();
        Cardlist cards = CardlistTest.openMobileCards(main);
        // A second order made through the card list follows, so the report holds more than one
        // row.
        CardlistTest.buy(cards, 0);
        confirm(cards, "1234");
        View report = open(main, R.id.nav_transaction).getView();
        ListView list = report.findViewById(R.id.SCHEDULE);
        View row = list.getChildAt(0);
        assertEquals("ORDER:1", text(row, R.id.load_id));
        assertEquals("Mobile 20", text(row, R.id.order_card_name));
        assertEquals("2", text(row, R.id.order_card_quan));
        assertEquals("38.00", text(row, R.id.order_card_amount));
        assertEquals("Success", text(row, R.id.order_status));
        assertEquals("962.00", text(row, R.id.curr_balance));
        assertEquals("TRX1", text(row, R.id.transactionid));
        assertEquals("2.00", text(row, R.id.order_card_discount));

        // The details button only becomes visible after the row itself is tapped.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.showDetails_button).getVisibility());
        row.findViewById(R.id.showDetails_button).performClick();
        Activity details = StartApp.follow(main);
        assertTrue(details instanceof CardDetails);
        assertEquals("Mobile 20", text(details, R.id.card_name));
        // The process code's <br> breaks are shown as line breaks on the details screen.
        assertEquals(backend.orders.get(0).processCode.replace("<br>", "\n"), text(details, R.id.processe_code));
        assertEquals("", text(details, R.id.order_success_message));
    }

    @Test
    public void dateSearchFiltersTheReport() {
        call("flexiload.php", "user", "dealer", "pass", "dealer123", "pincode", "1234", "number", "11", "quan", "1");
        MainActivity main = loginDealer();
        View report = open(main, R.id.nav_transaction).getView();
        // A range from tomorrow to three days on leaves out today's order.
        pickDate(main, report.findViewById(R.id.searchDateFrom), LocalDate.now().plusDays(1));
        pickDate(main, report.findViewById(R.id.searchDateTo), LocalDate.now().plusDays(3));
        click(report, "Search");
        assertEquals(0, ((ListView) report.findViewById(R.id.SCHEDULE)).getCount());
    }
}
