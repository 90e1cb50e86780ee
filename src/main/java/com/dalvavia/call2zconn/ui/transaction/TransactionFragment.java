/*
 * Fetches a transaction report from the server and shows it as a list. onCreateView reads the
 * saved login and server settings from shared preferences into fields, then calls viewReport,
 * which builds the report URL and starts a DownloadWebpageTask. The search button follows the same
 * path, with from and to dates added to the URL. The task shows a progress dialog and fetches a
 * JSONObject off the main thread. It then turns the response's parallel arrays into Load rows in
 * arrayObject and binds them to the list through TransactionViewModel.
 */
package com.dalvavia.call2zconn.ui.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.PickerDialogs;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;
import com.dalvavia.call2zconn.ui.soa.SoaViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionFragment extends Fragment {

    private SoaViewModel soaViewModel;
    /**
     * Holds the dialog created in onPreExecute so that onPostExecute can dismiss it.
     */
    private ProgressDialog pDialog;
    private String domain, app_dir, admin;
    /**
     * TransactionViewModel writes to a preferences file of the same name, so settings read here
     * and values it saves share one storage.
     */
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Rows of the latest report. Each finished task clears and refills this list, and the adapter
     * and the item click handler read it by position.
     */
    ArrayList<Load> arrayObject = new ArrayList<Load>();

    private String username, password, usertype;
    /**
     * ServerUrl is rebuilt by each viewReport and search call. http_value is handed to sentLoad
     * and to the adapter unchanged.
     */
    public String ServerUrl, http_value;
    /**
     * Root view kept so that later callbacks, such as the task's onPostExecute, can find widgets
     * after onCreateView has returned.
     */
    private View mView;

    // Load Details
    class Load {
        /**
         * One report row. Each field is the trimmed string at the same index of a separate JSON
         * array in the response.
         */
        public String load_id, customer, cellnumber, operator, amount, cellstatus, reqtime, uptime, currbalance, charge, discount, transactionid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transaction, container, false);
        // SharedPref
        SharedPreferences sData = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // These values must be loaded before viewReport runs, since every report URL is built from
        // them.
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);
        // Set before viewReport, because the task it starts reads mView when the response arrives.
        mView = root;

        // Loads the unfiltered report at once, with no date parameters.
        viewReport();

        Button searchButton = root.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchButton_action();
            }
        });

        final TextView srcdatefrom = root.findViewById(R.id.searchDateFrom);
        srcdatefrom.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setFdate();
            }
        });

        final TextView srcdateto = root.findViewById(R.id.searchDateTo);
        srcdateto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setTdate();
            }
        });
        return root;
    }

    public void viewReport() {

        // With domain "D" and app_dir "A", this gives "D/A/report.php". Uri.encode escapes
        // characters such as & or spaces in the credentials so that they cannot split the query.
        ServerUrl = domain + "/" + app_dir + "/report.php";
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password);

        // The check only asks whether an active network exists; it does not test whether the
        // server can be reached.
        if (isNetworkConnected())
            new DownloadWebpageTask().execute(ServerUrl);
        else
            showInfo("Failed to reach server. Please check your network connection or try again later.");
    }

    public void setFdate() {
        TextView srcdatefrom = mView.findViewById(R.id.searchDateFrom);
        // The From field is passed to the picker, and searchButton_action later sends whatever
        // text this field holds.
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(srcdatefrom);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    public void setTdate() {
        // Same as setFdate, but for the To field.
        TextView srcdateto = mView.findViewById(R.id.searchDateTo);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(srcdateto);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    public void searchButton_action() {
        // Dates are sent exactly as the fields show them, URL-encoded, and their format is not
        // checked here.
        String DateF = ((TextView) mView.findViewById(R.id.searchDateFrom)).getText().toString();
        String DateT = ((TextView) mView.findViewById(R.id.searchDateTo)).getText().toString();
        ServerUrl = domain + "/" + app_dir + "/report.php";
        // The URL is built and stored before validation, so ServerUrl changes even when a check
        // below rejects the search.
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&fromdate=" + Uri.encode(DateF) + "&todate=" + Uri.encode(DateT);

        // Checks run in order: network, then From date, then To date. Only the first failure shows
        // a toast, and the request is sent only when all of them pass.
        if (!isNetworkConnected())
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        else if (DateF.isEmpty())
            showInfo("Please Select From Date");
        else if (DateT.isEmpty())
            showInfo("Please Select To Date");
        else
            new DownloadWebpageTask().execute(ServerUrl);
    }

    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable and ignores outside touches, so it stays up until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Processing...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... url) {
            UserFunctions userFunction = new UserFunctions();
            // Runs on a background thread. url[0] is the single URL passed to execute, and the
            // credentials are also passed separately.
            JSONObject json = userFunction.sentLoad(url[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the view check, so it closes even when the fragment's
            // view is gone.
            pDialog.dismiss();
            super.onPostExecute(json);
            // If the fragment's view was destroyed while the request ran, the list is not updated.
            if (getView() == null) return;
            // Serializes the result and parses it again into a new JSONObject with the same keys.
            String response = json.toString();
            // Cleared before parsing so that rows from an earlier report never mix with this one.
            arrayObject.clear();
            try {
                JSONObject ob = new JSONObject(response);
                // The response is column-oriented: each key maps to an array, and row i takes
                // index i of every array. A missing key throws and jumps to the outer catch, so
                // the list is not rebound.
                JSONArray loadid = ob.getJSONArray("load_id");
                JSONArray customers = ob.getJSONArray("customer");
                JSONArray reqtimes = ob.getJSONArray("create_date");
                JSONArray uptimes = ob.getJSONArray("update_date");
                JSONArray operators = ob.getJSONArray("operator");
                JSONArray mobiles = ob.getJSONArray("mobile");
                JSONArray amounts = ob.getJSONArray("amount");
                JSONArray charges = ob.getJSONArray("charge");
                JSONArray discount = ob.getJSONArray("discount");
                JSONArray cellstatuss = ob.getJSONArray("sendStts");
                JSONArray currbalance = ob.getJSONArray("curr_balance");
                JSONArray transactionid = ob.getJSONArray("transactionid");

                // The length of load_id sets the row count. If another array is shorter, getString
                // throws and only that row is skipped. For example, three load_id entries and two
                // mobile entries keep rows 0 and 1 and drop row 2.
                for (int i = 0; i < loadid.length(); i++) {
                    try {
                        Load resultRow = new Load();
                        resultRow.load_id = loadid.getString(i).trim();
                        resultRow.customer = customers.getString(i).trim();
                        resultRow.reqtime = reqtimes.getString(i).trim();
                        resultRow.uptime = uptimes.getString(i).trim();
                        resultRow.operator = operators.getString(i).trim();
                        resultRow.cellnumber = mobiles.getString(i).trim();
                        resultRow.amount = amounts.getString(i).trim();
                        resultRow.charge = charges.getString(i).trim();
                        resultRow.discount = discount.getString(i).trim();
                        resultRow.cellstatus = cellstatuss.getString(i).trim();
                        resultRow.currbalance = currbalance.getString(i).trim();
                        resultRow.transactionid = transactionid.getString(i).trim();
                        arrayObject.add(resultRow);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ListView myListview = mView.findViewById(R.id.SCHEDULE);
                // The adapter gets the same list object, plus the credentials and server settings
                // it writes to preferences when details are opened.
                TransactionViewModel myadapter = new TransactionViewModel(getContext(), R.layout.row, arrayObject, username, password, http_value, domain, app_dir);
                myListview.setAdapter(myadapter);
                myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int possition, long l) {
                        // Captures the tapped row's load_id for the toast shown by the details
                        // button.
                        final String getItemId = arrayObject.get(possition).load_id;
                        Button showDetails = adapterView.findViewById(R.id.showDetails_button);
                        showDetails.setVisibility(View.VISIBLE);
                        showDetails.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                showInfo("intentID:" + getItemId);
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showInfo(String textInfo) {
        // Uses the activity's application context, so the fragment must still be attached when
        // this is called.
        Toast.makeText(this.getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    private boolean isNetworkConnected() {
        // Only a null NetworkInfo counts as offline; its connection state is not examined.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
