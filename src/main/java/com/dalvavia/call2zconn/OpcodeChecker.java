/*
 * Looks up an operator code on a central server and stores the returned server settings for the
 * rest of the app. onCreate starts a lookup with a preset code, and OpcodeActionClick starts one
 * with the code typed into the form. Both run DownloadWebpageTask, which shows a progress dialog
 * while UserFunctions.opcodeCheker fetches the JSON. On success the domain, path, title, wallet,
 * ads and scheme settings are saved to the shared visualConfig preferences and the login screen
 * replaces this one; error codes show an alert.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class OpcodeChecker extends Activity {
    private static final String DEBUG_TAG = "HttpExample";

    /**
     * Code sent to the server; preset in onCreate and overwritten with the typed value in
     * OpcodeActionClick.
     */
    public String opcode;
    /**
     * Host of the central lookup service, without a scheme; the scheme in http_value is passed to
     * UserFunctions separately.
     */
    public String DomainUrl;
    public String ServerUrl;
    /**
     * Values saved by an earlier successful lookup; registerClick opens domain in the browser.
     */
    public String domain;
    public String app_dir;
    public String ads_per;
    public String ads_link;
    public String http_value;

    private ProgressDialog pDialog;

    public static final String PREFS_NAME = "visualConfig";
    /**
     * Keys of the lookup response; KEY_DIR reads the path field, which is saved as app_dir.
     */
    private static String KEY_SUCCESS = "success";
    private static String KEY_MESSAGE = "message";
    private static String KEY_WALLET = "wallet";
    private static String KEY_TITLE = "title";
    private static String KEY_DIR = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DomainUrl="www.app-maker.example";
        opcode="221155";
        http_value="http";
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_opcodechecker);

        LinearLayout headerpage = findViewById(R.id.headeropCode);
        LinearLayout headerpage1 = findViewById(R.id.headerflash);
        ImageView imageView = findViewById(R.id.myimg);
        headerpage1.setVisibility(View.VISIBLE);

        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        domain = sData.getString("domain", null);
        app_dir = sData.getString("app_dir", null);
        ads_per = sData.getString("ads_per", null);
        ads_link = sData.getString("ads_link", null);
        // When a code is present, the splash header replaces the code-entry header and the logo
        // scales from 70% to full size over 40 ms.
        if(opcode!=null){
            headerpage1.setVisibility(View.VISIBLE);
            headerpage.setVisibility(View.GONE);
            ScaleAnimation scaler = new ScaleAnimation( 0.7f, 1.0f, 0.7f, 1.0f );
            scaler.setDuration( 40 );
            imageView.startAnimation( scaler );
        }else{
            headerpage.setVisibility(View.VISIBLE);
            headerpage1.setVisibility(View.GONE);
        }

        // The code field is filled with the preset code, and a lookup with action=upDate starts at
        // once.
        if(opcode!=null && http_value!=null) {
            EditText txtOpcode = findViewById(R.id.loginOpcode);
            txtOpcode.setText(opcode, TextView.BufferType.EDITABLE);

            ServerUrl = DomainUrl + "/client/getWeblink.php?action=upDate&opCode=" + opcode;
            if (!isNetworkConnected()) {
                showInfo("Failed to reach server. Please check your network connection or try again later.");
            } else {
                new DownloadWebpageTask().execute(ServerUrl);
            }
        }
    }

    /**
     * Reads the code from the field and starts a lookup without the action parameter. The network
     * check runs before the empty check, so an offline user gets the network message even when the
     * field is empty.
     */
    public void OpcodeActionClick(View v){
        EditText editTextOpcode = findViewById (R.id.loginOpcode);
        opcode=editTextOpcode.getText().toString();
        ServerUrl=DomainUrl+"/client/getWeblink.php?opCode=" + opcode;

        if(DomainUrl!=null){
            if (!isNetworkConnected()) {
                showInfo("Failed to reach server. Please check your network connection or try again later.");
            } else if (opcode.isEmpty()) {
                showInfo("Enter your Opertor-Code");
            } else {
                new DownloadWebpageTask().execute(ServerUrl);
            }
        }else{
            showInfo("Something error please try again.");
        }
    }

    /******* display error message **********/
    protected void alertbox(String title, String mymessage)
    {
        // The OK button only closes the dialog, because OkClickListener adds nothing to the
        // default dismissal.
        new AlertDialog.Builder(this)
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK", new OkClickListener())
                .show();
    }
    protected void showInfo(String textInfo) {
        Toast.makeText(getApplicationContext(),textInfo,Toast.LENGTH_LONG).show();
    }
    class OkClickListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int whichButton)
        {

        }
    }

    public void footerClick(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example")));
    }

    public void registerClick(View v){
        // Opens the saved domain over plain http in the browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ domain)));
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null);
    }

    // Checks the operator code in the background and stores the returned settings.
    private class DownloadWebpageTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                pDialog = new ProgressDialog(OpcodeChecker.this);
                pDialog.setMessage("Processing. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction=new UserFunctions();
            JSONObject json = userFunction.opcodeCheker(urls[0],http_value,opcode);
            return json;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(JSONObject json) {
            // Closes the dialog opened in onPreExecute before any result handling.
            pDialog.dismiss();
            try {
                // optString with a null default returns null when success is absent, and that case
                // is reported as the service being offline.
                if(json.optString(KEY_SUCCESS, null) != null){
                    String res = json.getString(KEY_SUCCESS).trim();
                    String jsonmessage =json.getString(KEY_MESSAGE).trim();

                    // Codes 0 and 2 show the server's message; any code other than 0, 1 or 2 shows
                    // nothing.
                    if(res.equals("0") || res.equals("2")){
                        alertbox("ERROR",jsonmessage);
                    }

                    if(res.equals("1")){
                        // These locals shadow the fields of the same names, so only the
                        // preferences receive the new values.
                        String app_dir=json.getString(KEY_DIR);
                        String ads_per=json.getString("ads_per").trim();
                        String ads_link=json.getString("ads_link").trim();
                        String http_val=json.getString("http_value").trim();
                        String title=json.getString(KEY_TITLE).trim();
                        String wallet =json.getString(KEY_WALLET).trim();

                        pDialog = new ProgressDialog(OpcodeChecker.this);
                        pDialog.setMessage("Loading User Data");
                        pDialog.setTitle("Getting Data");

                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("title",title);
                        // On success the message field carries the server's domain, and it is
                        // saved as both domain and brandname.
                        editor.putString("domain",jsonmessage);
                        editor.putString("brandname",jsonmessage);
                        editor.putString("wallet",wallet);
                        editor.putString("opcode",opcode);
                        editor.putString("app_dir",app_dir);
                        editor.putString("ads_per",ads_per);
                        editor.putString("ads_link",ads_link);
                        editor.putString("http_value",http_val);
                        editor.apply();

                        // finish removes this screen, so Back from the login screen does not
                        // return here.
                        Intent intent = new Intent(getApplicationContext(),LoginPage.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    } //return :1
                }  else {
                    alertbox("ERROR",": Service Offline!");
                }
            } catch (JSONException e) {
                // A missing field stops processing after the dialog has closed; the error is only
                // logged.
                e.printStackTrace();
            }
        }
    }
}
