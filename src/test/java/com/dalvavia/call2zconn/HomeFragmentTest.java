/*
 * After the dealer logs in, checks the home grid's module tiles and the two ads. It then checks
 * that tapping the second tile opens the card list for module 2, titled in capitals.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends AppTest {

    @Test
    public void modulesAndAdsShowAndAModuleOpensItsCards() {
        MainActivity main = loginDealer();
        View home = current(main).getView();
        GridView grid = home.findViewById(R.id.recycler_view);
        assertNotNull(find(grid, "Mobile Cards"));
        assertNotNull(find(grid, "Game Cards"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.scrollPartition).getVisibility());
        // The two ads sit as the children of the partition layout.
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.lytPartition)).getChildCount());

        grid.getChildAt(1).findViewById(R.id.flexiload_btn).performClick();
        Activity cards = StartApp.follow(main);

        assertTrue(cards instanceof Cardlist);
        // The module id reaches the card list as a string extra.
        assertEquals("2", cards.getIntent().getStringExtra("module_id"));
        assertEquals("GAME CARDS", ((Cardlist) cards).getSupportActionBar().getTitle());
    }
}
