/*
 * Exercises the screen shown after a card purchase: the order details against the back end's
 * record, sharing a PNG of the screen, and printing a ticket over Bluetooth with the adapter on or
 * off. Each test buys the second mobile card with the dealer's PIN, using the helpers from
 * CardlistTest.
 */
package com.dalvavia.call2zconn;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics, so drawing the screen gives real pixels and the shared file holds a real PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardDetailsTest extends AppTest {

    /**
     * Row 1 of the mobile cards is Mobile 20, and PIN 1234 is the dealer's, so the confirmation
     * leads to CardDetails.
     */
    CardDetails buyMobile20() {
        Cardlist list = CardlistTest.openMobileCards(loginDealer());
        CardlistTest.buy(list, 1);
        return (CardDetails) confirm(list, "1234");
    }

    @Test
    public void showsTheBoughtCardWithItsProcessCodeAndTimes() {
        CardDetails details = buyMobile20();
        // This test makes only one order, so the code and times on the screen must match it.
        Backend.Order order = backend.orders.get(0);

        assertEquals("Mobile 20", text(details, R.id.card_name));
        assertEquals("Your order of 1 x Mobile 20 is done", text(details, R.id.order_success_message));
        assertEquals(order.processCode, text(details, R.id.processe_code));
        // The back end records one creation time, which the screen shows as both the request time
        // and the success time.
        assertEquals(order.created, text(details, R.id.order_request_time));
        assertEquals(order.created, text(details, R.id.order_success_time));
    }

    @Test
    public void shareWritesAPngOfTheScreenAndOffersIt() throws Exception {
        // Set before the purchase so that the share has mounted external storage to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CardDetails details = buyMobile20();
        click(details.getWindow().getDecorView(), "Share");

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a chooser; the send intent it offers is carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "call2zconn"), png.getParentFile());
        // The first four bytes must be the PNG signature: 0x89 followed by P, N and G.
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(png.toPath()), 0, head, 0, 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void pairedPrinterGetsTheTicket() {
        // The adapter is turned on before the purchase so that pairing and printing can go ahead.
        BluetoothAdapter.getDefaultAdapter().enable();
        CardDetails details = buyMobile20();
        Backend.Order order = backend.orders.get(0);

        click(details, "Pair Printer");
        // After pairing, the button reads Un-pair with the printer's name, which shows that the
        // pairing took.
        assertTrue(find(details.getWindow().getDecorView(), "Un-pair Stand-in printer") != null);
        click(details, "Print");

        // The bytes the printer connection sent, decoded as UTF-8 so the ticket lines can be
        // searched.
        String ticket = new String(details.printing.getSentBytes(), StandardCharsets.UTF_8);
        assertEquals("Printing Order Sent Successfully", toast());
        assertTrue(ticket.contains("Mobile 20"));
        assertTrue(ticket.contains("ORDER UID: " + order.id + " STATUS: Success"));
        assertTrue(ticket.contains(order.processCode));
        assertTrue(ticket.contains("REQUEST TIME: " + order.created));
    }

    @Test
    public void withBluetoothOffPrintAsksToTurnItOn() {
        // With the adapter off, Print fails with a toast and asks the system to turn Bluetooth on.
        BluetoothAdapter.getDefaultAdapter().disable();
        CardDetails details = buyMobile20();
        click(details.getWindow().getDecorView(), "Print");

        assertEquals("Bluetooth Connection Failed", toast());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
