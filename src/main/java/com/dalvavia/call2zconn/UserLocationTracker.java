/*
 * Gives the device's last known position as text and sends it, with contact and device details, to
 * securityInfo.php under the given domain and app directory. The tracker keeps the context for
 * system services and the activity for the permission request. The send runs on an AsyncTask that
 * holds its own copies of the values.
 */
package com.dalvavia.call2zconn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONObject;

public class UserLocationTracker {
    /**
     * Request code passed with the permission request; the result goes to the activity, not to
     * this class.
     */
    private static final int REQUEST_LOCATION = 1;
    private Context mContext;
    private Activity mActivity;

    public UserLocationTracker(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    // "latitude:longitude" of the last known location; "0.0:0.0" when there is none or no permission yet
    public String retrunLocation() {
        double latitude = 0.0;
        double longitude = 0.0;
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is only started here and the method doesn't wait for the answer, so this
            // call still returns "0.0:0.0"; a later call reads the location once permission is
            // granted.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first and the network fix only when GPS has none; both are cached fixes
            // and may be old.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        // Doubles turn into text in Java's form, so 23.5 and 90.25 give "23.5:90.25".
        return latitude + ":" + longitude;
    }

    // Sends the location and device info to the operator's server in the background.
    public void saveCustomerinfo(String username, String domain, String app_dir, String location, String phone,
                                 String whatsapp, String hardware, String http_value) {
        // Same URL shape as the login call, with securityInfo.php as the script.
        String ServerUrl = domain + "/" + app_dir + "/securityInfo.php";
        new SaveInfoTask(username, location, phone, whatsapp, hardware, http_value).execute(ServerUrl);
    }

    /**
     * Static, so the task holds no reference to the tracker or its activity while the request
     * runs.
     */
    private static class SaveInfoTask extends AsyncTask<String, Void, JSONObject> {
        private final String username, location, phone, whatsapp, hardware, http_value;

        SaveInfoTask(String username, String location, String phone, String whatsapp, String hardware, String http_value) {
            this.username = username;
            this.location = location;
            this.phone = phone;
            this.whatsapp = whatsapp;
            this.hardware = hardware;
            this.http_value = http_value;
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction = new UserFunctions();
            // The fixed value "save" goes along with the other fields as the last argument.
            return userFunction.securityInfosaver(urls[0], http_value, username, hardware, location, phone, whatsapp, "save");
        }
    }
}
