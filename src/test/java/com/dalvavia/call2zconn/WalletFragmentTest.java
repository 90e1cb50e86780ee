/*
 * Tests the wallet screen's two tabs. Fund received lists transfers to the logged-in user and
 * filters them by date. Fund transfer, shown only to resellers, offers the users below the caller
 * and lists transfers to them; a type-5 user gets a message and the tab stays hidden.
 */
package com.dalvavia.call2zconn;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class WalletFragmentTest extends AppTest {

    @Test
    public void fundReceivedListsTransfersToTheUserAndTheDateSearchFilters() {
        addUser("alpha", 4);
        dealerPays("alpha", "addval", "100");
        MainActivity main = (MainActivity) login("alpha", "alphapass");
        View wallet = open(main, R.id.nav_wallet).getView();
        ListView received = wallet.findViewById(R.id.SCHEDULE_FUND_RECEIVED);
        View row = received.getChildAt(0);
        assertEquals("dealer", text(row, R.id.fromcus));
        assertEquals("alpha", text(row, R.id.tocus));
        assertEquals("100.00", text(row, R.id.sendamount));
        // The transfer made through dealerPays shows as a credit from dealer to alpha.
        assertEquals("credit", text(row, R.id.notes));

        click(wallet, "Search");
        // Search with no from date is refused.
        assertEquals("Please Select From Date", toast());

        LocalDate today = LocalDate.now();
        pickDate(main, wallet.findViewById(R.id.searchreDateFrom), today.plusDays(1));
        pickDate(main, wallet.findViewById(R.id.searchreDateTo), today.plusDays(2));
        // The picked date is written into the field in ISO year-month-day form.
        assertEquals(today.plusDays(1).toString(), text(wallet, R.id.searchreDateFrom));
        click(wallet, "Search");
        // A range starting tomorrow leaves out today's transfer; moving the start back to today
        // brings it back.
        assertEquals(0, received.getCount());

        pickDate(main, wallet.findViewById(R.id.searchreDateFrom), today);
        click(wallet, "Search");
        assertEquals(1, received.getCount());
    }

    @Test
    public void transferTabOffersTheUsersUnderAResellerAndListsItsTransfers() {
        addUser("alpha", 4);
        dealerPays("alpha", "addval", "40");
        MainActivity main = loginDealer();
        View wallet = open(main, R.id.nav_wallet).getView();
        click(wallet, "Fund Transfer");
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.fundtransfer_report).getVisibility());
        // The suggestion box lists alpha, the only user under the dealer.
        assertEquals("alpha", ((AutoCompleteTextView) wallet.findViewById(R.id.src_transfer_user)).getAdapter().getItem(0));

        pickDate(main, wallet.findViewById(R.id.searchtraDateFrom), LocalDate.now());
        pickDate(main, wallet.findViewById(R.id.searchtraDateTo), LocalDate.now());
        // A range of just today holds the 40 sent to alpha.
        click(wallet, "Search");
        View row = ((ListView) wallet.findViewById(R.id.SCHEDULE_FUND_TRANSFER)).getChildAt(0);
        assertEquals("alpha", text(row, R.id.tocus));
        assertEquals("40.00", text(row, R.id.sendamount));
    }

    @Test
    public void aResellersReceivedReportStaysAfterItsTransferTabLoads() {
        addUser("alpha", 4);
        dealerPays("alpha", "addval", "100");
        View wallet = open((MainActivity) login("alpha", "alphapass"), R.id.nav_wallet).getView();
        // Opening the transfer tab and going back must leave the received list as loaded.
        click(wallet, "Fund Transfer");
        click(wallet, "Fund Received");
        ListView received = wallet.findViewById(R.id.SCHEDULE_FUND_RECEIVED);
        assertEquals(1, received.getAdapter().getCount());
        // The amount is read from a view built by the adapter, so it checks the list's data rather
        // than an old row view.
        assertEquals("100.00", text(received.getAdapter().getView(0, null, received), R.id.sendamount));
    }

    @Test
    public void othersAreToldTheyCantSeeTransfers() {
        addUser("shop", 5);
        View wallet = open((MainActivity) login("shop", "shoppass"), R.id.nav_wallet).getView();
        click(wallet, "Fund Transfer");
        // Type 5 is outside the reseller types, so after the message the transfer report stays
        // gone.
        assertEquals("You are to able to show Transfer Hisotry", toast());
        assertEquals(View.GONE, wallet.findViewById(R.id.fundtransfer_report).getVisibility());
    }
}
