/*
 * With fine location granted before each test, logging in sends the last known GPS position and
 * the device's number to the server. A later order carries the same position. With no known
 * position nothing is stored.
 */
package com.dalvavia.call2zconn;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLocationTrackerTest extends AppTest {

    @Before
    public void grantLocation() {
        // The permission is granted for every test, so the empty result in the second test comes
        // from the missing position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void resumingTheMainScreenSendsLocationAndDeviceInfoAndAnOrderCarriesIt() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.5);
        location.setLongitude(90.25);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The position must be set before login, since it is sent as the main screen resumes.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity main = loginDealer();

        // The position is sent as latitude:longitude.
        assertEquals("23.5:90.25", backend.users.get("dealer").securityInfo.get("clientlocation"));
        assertEquals("01700000000", backend.users.get("dealer").securityInfo.get("clientmobilenumber"));
        Cardlist list = CardlistTest.openMobileCards(main);
        CardlistTest.buy(list, 0);
        confirm(list, "1234");
        // The first order records that same position.
        assertEquals("23.5:90.25", backend.orders.get(0).location);
    }

    @Test
    public void withNoKnownLocationNothingIsSent() {
        loginDealer();

        // No last known location was set here, so no security info reaches the server.
        assertTrue(backend.users.get("dealer").securityInfo.isEmpty());
    }
}
