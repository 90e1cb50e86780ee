/*
 * Lets the user view and edit one customer's details. Connection values and credentials come from
 * the visualConfig shared preferences, and the customer id comes from the intent extra userid,
 * which starts a load on first creation. Each action writes a GET URL for a server script into
 * ServerUrl and sets formpg. The view request runs at once, while the three update actions go
 * through confrim, which asks for a transaction PIN, appends it to ServerUrl and starts the task.
 * In onPostExecute, formpg "report" fills the form from the customer record and "flexi" shows the
 * server's success or error message.
 */
package com.dalvavia.call2zconn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class CusdetailsActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Keys of the update response: success holds an integer as text, 1 meaning it worked, and
     * message is the text shown to the user.
     */
    private static String KEY_SUCCESS = "success", KEY_MESSAGE = "message";
    public boolean confirm;
    /**
     * ServerUrl and formpg are written by each action method and read later by the dialog callback
     * and the task, so an action must set both before any request starts.
     */
    public String ServerUrl, username, usertype, password, domain, app_dir, userid, formpg, brandname, http_value;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cusdetails);
        // Read with null defaults, so these values must already have been saved under these keys.
        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        brandname = sData.getString("brandname", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        http_value = sData.getString("http_value", null);
        // The customer is loaded only on the first creation, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                userid = extras.getString("userid");
                viewCuscurrinfo(userid);
            }
        }
        // userid stays unset when the activity is recreated or started without extras
        if (userid != null) {
            getSupportActionBar().setTitle("MANAGE " + userid.toUpperCase() + " Info:");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows a message whose OK button only closes the dialog.
     */
    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * With pin == 1 a masked text field is added and the positive button reads SEND; any other
     * value gives a plain YES/NO confirmation. The request starts only from the positive button,
     * so the URL the caller built waits here until the user confirms.
     */
    protected void confrim(String title, String mymessage, final int pin) {
        String okText = "YES";
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(mymessage);
        alertDialog.setIcon(R.drawable.accept);
        if (pin == 1) {
            alertDialog.setView(input);
            okText = "SEND";
        }
        alertDialog.setPositiveButton(okText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Append the entered transaction PIN before sending the request
                        if (pin == 1) {
                            Editable pin = input.getText();
                            // Uri.encode keeps the PIN as one parameter, e.g. "12&3" is sent as
                            // "&pin=12%263"; ServerUrl itself grows, but each action rebuilds it
                            // from scratch by assignment.
                            ServerUrl = ServerUrl + "&pin=" + Uri.encode(pin.toString());
                        }
                        new DownloadWebpageTask().execute(ServerUrl);
                    }
                });

        // NO closes the dialog without sending anything.
        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends the text of adduserpass as the new login password with action=uppass; the URL is built
     * before the checks, and only an empty field is refused.
     */
    public void changePass_action(View view) {
        formpg = "flexi";
        final String up_user_pass = ((EditText) findViewById(R.id.adduserpass)).getText().toString();
        String confirmMsg = "Please Enter Your Transaction PIN\n";
        ServerUrl = domain + "/" + app_dir + "/update_user_details.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&cust_id=" + Uri.encode(userid);
        ServerUrl = ServerUrl + "&userpassword=" + Uri.encode(up_user_pass) + "&action=uppass";
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            // Checked only after the network check, so the network message takes precedence.
            if ((up_user_pass.isEmpty())) {
                showInfo("Please enter new PASSWORD");
            } else {
                confrim("Confirmation", confirmMsg, 1);
            }
        }
    }

    /**
     * Same flow as changePass_action, but it sends adduserpin as userpincode with action=uppin.
     */
    public void changePin_action(View view) {
        formpg = "flexi";
        final String up_user_pass = ((EditText) findViewById(R.id.adduserpin)).getText().toString();
        String confirmMsg = "Please Enter Your Transaction PIN\n";
        ServerUrl = domain + "/" + app_dir + "/update_user_details.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&cust_id=" + Uri.encode(userid);
        ServerUrl = ServerUrl + "&userpincode=" + Uri.encode(up_user_pass) + "&action=uppin";
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            if ((up_user_pass.isEmpty())) {
                showInfo("Please enter new PIN");
            } else {
                confrim("Confirmation", confirmMsg, 1);
            }
        }
    }

    /**
     * Unlike the other two update actions, no field is checked for emptiness here; full name,
     * email and phone are sent together with action=upinfo.
     */
    public void customerSave_action(View view) {
        formpg = "flexi";
        final String up_user_fullname = ((EditText) findViewById(R.id.adduserfulln)).getText().toString();
        final String up_user_email = ((EditText) findViewById(R.id.adduseremail)).getText().toString();
        final String up_user_phone = ((EditText) findViewById(R.id.adduserphone)).getText().toString();
        String confirmMsg = "Please Enter Your Transaction PIN\n";
        ServerUrl = domain + "/" + app_dir + "/update_user_details.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&cust_id=" + Uri.encode(userid);
        ServerUrl = ServerUrl + "&userfulln=" + Uri.encode(up_user_fullname) + "&useremail=" + Uri.encode(up_user_email) + "&action=upinfo&userphone=" + Uri.encode(up_user_phone);
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            confrim("Confirmation", confirmMsg, 1);
        }
    }

    /**
     * Sets formpg to "report" so the response fills the form; this request needs no confirmation
     * or PIN.
     */
    public void viewCuscurrinfo(String value) {
        formpg = "report";
        ServerUrl = domain + "/" + app_dir + "/view_cust_info.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&cust_id=" + Uri.encode(value);
        if (isNetworkConnected()) {
            new DownloadWebpageTask().execute(ServerUrl);
        } else {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        }
    }

    protected void showInfo(String textInfo) {
        Toast.makeText(getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null);
    }

    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Each task instance starts with these null; a report response fills them before they are
         * written into the form.
         */
        String custid, custfullname, custstts, custemail, custphone, custtype;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CusdetailsActivity.this);
            pDialog.setTitle("Processing...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction = new UserFunctions();
            // The scheme and credentials go to the helper along with the URL; whatever it returns
            // goes straight to onPostExecute.
            JSONObject json = userFunction.sentLoad(urls[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            if (formpg.equals("flexi")) {
                try {
                    // optString with a null fallback returns null when the key is absent, so this
                    // tests whether success is present before reading it.
                    if (json.optString(KEY_SUCCESS, null) != null) {
                        String res = json.getString(KEY_SUCCESS).trim();
                        String jsonmessage = json.getString(KEY_MESSAGE).trim();
                        FrameLayout successBox = findViewById(R.id.successBox);
                        FrameLayout errorBox = findViewById(R.id.errorBox);
                        TextView successBox_txt = findViewById(R.id.successBox_txt);
                        TextView errorBox_txt = findViewById(R.id.errorBox_txt);
                        // A trimmed success of "1" shows the success box and hides the error box;
                        // any other integer does the reverse, so only one box is visible, and the
                        // message is also shown as a toast.
                        if (Integer.parseInt(res) == 1) {
                            successBox_txt.setText(jsonmessage);
                            showInfo(jsonmessage);
                            errorBox.setVisibility(View.GONE);
                            successBox.setVisibility(View.VISIBLE);
                        } else {
                            showInfo(jsonmessage);
                            errorBox_txt.setText(jsonmessage);
                            successBox.setVisibility(View.GONE);
                            errorBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        alertbox("ERROR", ": JSON RETRIVE DATA ERROR!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when formpg is "report", since the two values are exclusive.
            if (formpg.equals("report")) {
                super.onPostExecute(json);
                try {
                    // If a key is missing, getString throws and the fields not yet read stay null,
                    // so the matching form fields are shown empty.
                    custid = json.getString("cust_name").trim();
                    custstts = json.getString("cust_status").trim();
                    custfullname = json.getString("cust_full_name").trim();
                    custtype = json.getString("cust_type").trim();
                    custemail = json.getString("cust_email").trim();
                    custphone = json.getString("cust_phone").trim();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This local userid shadows the activity field of the same name only within this
                // block.
                TextView userid = findViewById(R.id.adduserid);
                userid.setText(custid);
                TextView custype = findViewById(R.id.edituserType);
                custype.setText(custtype);
                TextView customerfullname = findViewById(R.id.adduserfulln);
                customerfullname.setText(custfullname);
                TextView custsemail = findViewById(R.id.adduseremail);
                custsemail.setText(custemail);
                TextView custph = findViewById(R.id.adduserphone);
                custph.setText(custphone);
                TextView custpass = findViewById(R.id.adduserpass);
                // The real password and PIN are never shown; both fields get a fixed mask instead.
                custpass.setText("**********");
                TextView custpin = findViewById(R.id.adduserpin);
                custpin.setText("**********");
            }
        }
    }
}
