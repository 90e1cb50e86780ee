/*
 * Checks the first row of the rates list: card name, cost and the caller's own editable rate. An
 * empty rate or one below cost is refused locally; a valid one is saved at the server after a PIN.
 */
package com.dalvavia.call2zconn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RatesTest extends AppTest {

    @Test
    public void listsCardsWithCostAndOwnRateAndSavesARateNotBelowCost() {
        MainActivity main = loginDealer();
        // The first child of the RecyclerView is the Mobile 10 card.
        View row = ((RecyclerView) open(main, R.id.nav_rates).getView().findViewById(R.id.rateView)).getChildAt(0);
        assertEquals("Mobile 10", text(row, R.id.rate_card_name));
        assertEquals("10.00", text(row, R.id.rate_card_amount));
        assertEquals("10.00", text(row, R.id.card_edit_rate));

        ((android.widget.EditText) row.findViewById(R.id.card_edit_rate)).setText("");
        click(row, "Save");
        assertEquals("Please enter a rate", toast());

        ((android.widget.EditText) row.findViewById(R.id.card_edit_rate)).setText("8");
        click(row, "Save");
        // 8 is below the 10.00 cost, so it is refused and the field goes back to 10.00.
        assertEquals("You can input less then 10.0", toast());
        assertEquals("10.00", text(row, R.id.card_edit_rate));

        ((android.widget.EditText) row.findViewById(R.id.card_edit_rate)).setText("12.5");
        click(row, "Save");
        confirm(main, "1234");
        assertEquals("Mobile 10 rate is now 12.50", dialogMessage());
        // The saved 12.5 is stored in the dealer's rates under the key "11".
        assertEquals(12.5, backend.users.get("dealer").rates.get("11"), 0.001);
    }
}
