/*
 * Signs a user in: the screen fills its fields from the visualConfig preferences, and the Login
 * tap checks the network and the input before a background task posts the credentials, the
 * device's IP and its Android ID to index.php under the stored domain and app directory. The
 * worker thread only makes the call; the progress dialog, the stored profile and the move to
 * MainActivity all happen on the main thread afterwards. The task reads username, password and
 * http_value, set by onCreate and the click, and writes hardwareid for onPostExecute to store.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Activity {
    public String username;
    public String password;
    /**
     * domain, app_dir and http_value are read from the preferences in onCreate; a key that was
     * never stored leaves its field null.
     */
    public String domain;
    public String app_dir;
    public String http_value;
    /**
     * Set in the task's background step and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    public String hardwareid;
    public String ServerUrl;

    /**
     * Created anew for each login in onPreExecute and dismissed first thing in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Preferences file shared with the other screens; the tests read it by this name.
     */
    public static final String PREFS_NAME = "visualConfig";
    private static String KEY_SUCCESS = "success";
    private static String KEY_MESSAGE = "message";
    // the profile the other screens read from visualConfig, stored under the names the server gives
    private static String[] KEY_PROFILE = {"usertype", "userstatus", "userlogid", "subTopic", "admin", "userfullname",
            "service_per", "reseller1", "reseller2", "reseller3", "usertexttype", "userPhonenumber", "userWhatsappnumber"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        domain = sData.getString("domain", null);
        app_dir = sData.getString("app_dir", null);
        http_value = sData.getString("http_value", null);
        // logout and a blocked account clear the stored credentials before they come here
        ((EditText) findViewById(R.id.loginUsername)).setText(sData.getString("username", null));
        ((EditText) findViewById(R.id.loginPassword)).setText(sData.getString("password", null));
    }

    /**
     * The checks run in this order, so only the first problem is toasted, and nothing is sent
     * until all of them pass.
     */
    public void LoginActionClick(View v) {
        // The user ID is trimmed, so an ID of only spaces counts as empty; the password is kept as
        // typed, spaces included.
        username = ((EditText) findViewById(R.id.loginUsername)).getText().toString().trim();
        password = ((EditText) findViewById(R.id.loginPassword)).getText().toString();
        ServerUrl = domain + "/" + app_dir + "/index.php";

        // An active network only means some link is up; it does not prove that the server answers.
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else if (username.isEmpty()) {
            showInfo("Enter your User ID");
        } else if (password.isEmpty()) {
            showInfo("Enter your Password");
        } else {
            // A new task is made each time, since an AsyncTask can run only once.
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(this)
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK", null)
                .show();
    }

    protected void showInfo(String textInfo) {
        Toast.makeText(getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is up.
        return (connMgr.getActiveNetworkInfo() != null);
    }

    // Checks the credentials at the operator's server and stores the profile it returns.
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user can't dismiss it and tap Login again while the call is
            // out.
            pDialog = new ProgressDialog(LoginPage.this);
            pDialog.setMessage("Logging in. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // Read on the worker thread; an empty string is sent when nothing is stored under
            // userInsimage.
            String userInsimage = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("userInsimage", "");
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // formatIpAddress turns the Wi-Fi address int into dotted form; with no Wi-Fi link the
            // address is 0 and comes out as 0.0.0.0.
            String userIPaddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            hardwareid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UserFunctions userFunction = new UserFunctions();
            return userFunction.loginUser(urls[0], http_value, username, password, userInsimage, userIPaddress, hardwareid);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before anything else, so the error alert or the next screen isn't covered
            // by it.
            pDialog.dismiss();
            try {
                // getString throws JSONException when the key is absent, so an answer without
                // success, such as an empty object, ends in the Service Offline alert.
                String res = json.getString(KEY_SUCCESS).trim();
                // Only the exact text "1", after trimming, counts as success; any other value
                // shows the server's message.
                if (res.equals("1")) {
                    SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    // A missing profile key throws before apply, so a partial answer stores
                    // nothing, not even the credentials.
                    for (String key : KEY_PROFILE) {
                        editor.putString(key, json.getString(key).trim());
                    }
                    editor.putString("userHardwareinfo", hardwareid);
                    editor.apply();

                    // finish right after startActivity keeps the login screen out of the back
                    // stack, and the transition set after both applies to this switch.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    // A refusal without a message field throws as well, and so shows the offline
                    // alert instead.
                    alertbox("ERROR", json.getString(KEY_MESSAGE).trim());
                }
            } catch (JSONException e) {
                alertbox("ERROR", ": Service Offline!");
            }
        }
    }
}
