/*
 * Drives a module's card list: how cards, amounts and discounts show, the search filter, the
 * one-to-nine quantity range, and buying with the right PIN, a wrong PIN or too little balance.
 * The static helpers open the list from the home grid and start a purchase; CardDetailsTest uses
 * them too.
 */
package com.dalvavia.call2zconn;

import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CardlistTest extends AppTest {

    /**
     * Taps the first home tile, the mobile cards, and waits for the list to come up.
     */
    static Cardlist openMobileCards(MainActivity main) {
        GridView grid = current(main).getView().findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.flexiload_btn).performClick();
        return (Cardlist) StartApp.follow(main);
    }

    // taps a card to show its buy area, then Buy
    static void buy(Cardlist list, int row) {
        View card = ((RecyclerView) list.findViewById(R.id.cardView)).getChildAt(row);
        card.performClick();
        card.findViewById(R.id.orderButton).performClick();
        // Lets the PIN confirmation open before the caller answers it with confirm.
        StartApp.settle();
    }

    @Test
    public void cardsShowWithDiscountOnlyWhereThereIsOneAndTheSearchFilters() throws InterruptedException {
        Cardlist list = openMobileCards(loginDealer());
        RecyclerView cards = list.findViewById(R.id.cardView);
        View plain = cards.getChildAt(0);
        View discounted = cards.getChildAt(1);
        assertEquals("Mobile 10", text(plain, R.id.card_name));
        assertEquals("10.00", text(plain, R.id.card_amount));
        assertEquals("USD", text(plain, R.id.curr_name));
        assertEquals("Talk time 10", text(plain, R.id.card_details));
        // A card without a discount hides the whole discount row.
        assertEquals(View.GONE, plain.findViewById(R.id.discount_layout).getVisibility());
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.discount_layout).getVisibility());
        assertEquals("5.00", text(discounted, R.id.card_discount));

        // Filtering runs off the main thread, hence until, which polls for up to about two seconds
        // (200 rounds of 10 ms).
        first(list.getWindow().getDecorView(), SearchView.class).setQuery("20", false);
        until(() -> cards.getAdapter().getItemCount() == 1);
        assertEquals("Mobile 20", text(cards.getChildAt(0), R.id.card_name));
    }

    @Test
    public void quantityStaysWithinOneToNine() {
        View card = ((RecyclerView) openMobileCards(loginDealer()).findViewById(R.id.cardView)).getChildAt(0);
        // The quantity starts at 1, so eight taps reach 9 and the ninth is refused with the toast;
        // the decreases mirror this back down to 1.
        for (int i = 0; i < 9; i++) card.findViewById(R.id.increase).performClick();
        assertEquals("9", text(card, R.id.card_order_quantity));
        assertEquals("You Cannot Purchase more then 9 items", toast());
        for (int i = 0; i < 9; i++) card.findViewById(R.id.decrease).performClick();
        assertEquals("1", text(card, R.id.card_order_quantity));
        assertEquals("You Cannot Purchase less then 1 items", toast());
    }

    @Test
    public void buyingWithTheRightPinOpensTheCardDetails() {
        MainActivity main = loginDealer();
        Cardlist list = openMobileCards(main);
        buy(list, 1);

        assertTrue(confirm(list, "1234") instanceof CardDetails);
        // The purchase is charged at the back end, which holds the dealer's balance.
        assertEquals(981.0, backend.users.get("dealer").balance, 0.001);
    }

    @Test
    public void wrongPinOrShortBalanceShowsTheServersMessage() {
        Cardlist list = openMobileCards(loginDealer());
        buy(list, 0);
        confirm(list, "0000");
        assertEquals("Wrong PIN", dialogMessage());

        // Set straight on the back end's record; 5 is below the 10.00 that Mobile 10 costs.
        backend.users.get("dealer").balance = 5;
        buy(list, 0);
        // A refused purchase leaves the list on top, and the server's message shows both amounts
        // to two decimals.
        assertEquals(list, confirm(list, "1234"));
        assertEquals("Insufficient balance: 5.00 for 10.00", dialogMessage());
    }
}
