/*
 * Shows the logged-in user's statement totals (received, remitted, due, profit): unfiltered when
 * the view is created, then for a date range picked through two clickable fields. Credentials and
 * server settings come from the visualConfig preferences. Each request builds a my_statement.php
 * URL with encoded parameters and runs a DownloadWebpageTask, which calls UserFunctions.sentLoad
 * in the background behind a modal progress dialog. The four text views are filled only when the
 * response's success value is 1; any other value leaves the figures already shown.
 */
package com.dalvavia.call2zconn.ui.statement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.PickerDialogs;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class StatementFragment extends Fragment {

    public static final String PREFS_NAME = "visualConfig";
    /**
     * Replaced by each task's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pDialog;
    private String username,password,domain,usertype,admin,userstatus, app_dir;
    public String ServerUrl,http_value;
    private View mView;

    /**
     * Fields are filled from preferences before getStatementData, because the URL and the
     * background call read them; the unfiltered load repeats each time the view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_statement, container, false);
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        userstatus = sData.getString("userstatus", null);
        app_dir = sData.getString("app_dir", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);
        mView = root;

        getStatementData();
        Button searchButton = root.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchButton_action();

            }
        });

        TextView srcdatefrom = root.findViewById(R.id.searchDateFrom);
        srcdatefrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setFdate();
            }
        });

        TextView srcdateto = root.findViewById(R.id.searchDateTo);
        srcdateto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setTdate();
            }
        });

        return root;
    }

    /**
     * The picker gets the From field through setInit before show, and setText is called after
     * show; both pickers use the tag "datePicker".
     */
    public void setFdate(){

        TextView editText = mView.findViewById(R.id.searchDateFrom);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    public void setTdate(){

        TextView editText = mView.findViewById(R.id.searchDateTo);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    /**
     * The dates are sent as the text the fields display, encoded; a space, for example, becomes
     * %20.
     */
    public void searchButton_action() {

        String DateF = ((TextView) mView.findViewById(R.id.searchDateFrom)).getText().toString();
        String DateT = ((TextView) mView.findViewById(R.id.searchDateTo)).getText().toString();
        ServerUrl = domain + "/" + app_dir + "/my_statement.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode( username ) + "&pass=" + Uri.encode( password )  + "&todo=Search&fromdate="+Uri.encode(DateF)+"&todate="+Uri.encode(DateT);
        // Connectivity is checked before the dates, so offline with blank dates shows the network
        // message, not a date prompt.
        if( !isNetworkConnected() ){
            showInfo("Failed to reach server. Please check your network connection or try again later." );
        } else {
            // From is validated before To, so only one prompt appears at a time.
            if (DateF.isEmpty()) {
                showInfo("Please Select From Date");
            }
            else if (DateT.isEmpty()) {
                showInfo("Please Select To Date");
            }
            else
                {
                new DownloadWebpageTask().execute(ServerUrl);
            }
        }
    }
    /**
     * Loads the unfiltered statement; it shares the task and result handling with the date search.
     */
    public void getStatementData(){

        showInfo("Getting Statement Data..");
        ServerUrl = domain + "/" + app_dir + "/my_statement.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode( username ) + "&pass=" + Uri.encode( password ) ;
        if( !isNetworkConnected() ){
            showInfo("Failed to reach server. Please check your network connection or try again later." );
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    private class DownloadWebpageTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Getting Statment Data...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... Url) {

            UserFunctions userFunction = new UserFunctions();
            // Runs off the main thread; the returned JSONObject goes to onPostExecute.
            JSONObject json = userFunction.sentLoad(Url[0],http_value,username,password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Dismissed before the view check so the dialog does not remain when the view has been
            // destroyed.
            pDialog.dismiss();
            if (getView() == null) return;
            TextView state_received;
            TextView state_remitted;
            TextView state_due;
            TextView state_profit;


            state_received = mView.findViewById(R.id.text_transaction_amount_state);
            state_remitted = mView.findViewById(R.id.text_transaction_re_amount);
            state_due = mView.findViewById(R.id.text_transaction_due_amount);
            state_profit = mView.findViewById(R.id.text_transaction_pro_amount);

            try {
                // A missing success key gives an error toast and no update.
                if( result.optString("success", null)!= null)
                {
                    String res = result.getString("success").trim();

                    // Any integer other than 1 does nothing here, with no message, so the previous
                    // totals stay on screen.
                    if (Integer.parseInt(res) == 1) {

                        // Each key is required; a missing one throws a JSONException caught below,
                        // and views set before it keep their new values.
                        String totalReceived = result.getString("totalReceived").trim();
                        state_received.setText(totalReceived);

                        String totalDue = result.getString("totalDue").trim();
                        state_due.setText(totalDue);

                        String totalRemitted = result.getString("totalRemitted").trim();
                        state_remitted.setText(totalRemitted);

                        String totalProfit = result.getString("totalProfit").trim();
                        state_profit.setText(totalProfit);

                    }

                }

                else {
                    showInfo("ERROR: JSON RETRIVE DATA ERROR!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs the fragment attached, since it calls getActivity().
     */
    protected void showInfo(String textInfo) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG);
        toast.show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when an active network exists; it does not test that the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }


}
