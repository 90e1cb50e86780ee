/*
 * Shows two fund reports, received and transfer, on one screen and fetches them from a server
 * whose address comes from stored preferences. onCreateView reads credentials and settings, wires
 * the tab, date-picker and search clicks, then starts the received report. Each request rebuilds
 * ServerUrl, sets formpg and runs DownloadWebpageTask. Its onPostExecute parses parallel JSON
 * arrays into the shared arrayObject list and binds a new adapter to the list that formpg selects.
 * The transfer tab is open only for usertype 1 to 4, and it also runs DownloadCustIdTask to fill
 * the user autocomplete with customer ids.
 */
package com.dalvavia.call2zconn.ui.wallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.PickerDialogs;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request state is kept in fields, not passed to the tasks. A report task reads formpg and
 * arrayObject only when it finishes, so starting a second request before the first returns changes
 * which list receives the first response.
 */
public class WalletFragment extends Fragment {
    /**
     * Rows parsed from the latest report response. Both report adapters copy this list when they
     * are constructed, so clearing it later does not empty a list already on screen.
     */
    ArrayList<Load> arrayObject = new ArrayList<Load>();
    /**
     * Adapters for the received and transfer lists; each parsed response replaces the matching one
     * with a new instance.
     */
    FancyAdapter receivedAdapter = null;
    FancyAdapters transferAdapter = null;
    /**
     * Customer ids from userList.php, turned into autocomplete suggestions by getUserIdAdapter.
     */
    ArrayList<CustomerRow> arrayObjectu = new ArrayList<CustomerRow>();


    /**
     * The first values come from the visualConfig preferences in onCreateView. formpg tells
     * onPostExecute which list to fill, and visibility_action records the tab last chosen.
     */
    private String username, password, domain, app_dir, formpg, usertype, admin,visibility_action;
    /**
     * Full request URL, rebuilt by every request method before it starts a task.
     */
    public String ServerUrl;
    /**
     * Passed unchanged to UserFunctions.sentLoad with every request.
     */
    public String http_value;


    /**
     * Root view kept so later click handlers and task callbacks can look up the date fields and
     * lists.
     */
    private View mView;
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Shared by both task types: each onPreExecute replaces it, and onPostExecute dismisses
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wallet, container, false);
        // A missing key yields null. domain and app_dir are concatenated into every URL, and
        // usertype is parsed as an integer, so it must hold digits or the tab checks throw
        // NumberFormatException.
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);

        mView = root;


        final LinearLayout fundreceiveField = root.findViewById(R.id.fundrecived_report);
        final LinearLayout fundtransferField = root.findViewById(R.id.fundtransfer_report);


        // The screen starts on the received tab with the transfer section hidden.
        fundreceiveField.setVisibility(View.VISIBLE);
        fundtransferField.setVisibility(View.GONE);

        visibility_action = "received";

        TextView showreceivButton = root.findViewById(R.id.showReceived_data);
        showreceivButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               fundreceiveField.setVisibility(View.VISIBLE);
                                               fundtransferField.setVisibility(View.GONE);
                                               visibility_action = "received";
                                           }
        });

        TextView showtransferButton = root.findViewById(R.id.showTransfer_data);
        showtransferButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Transfer history is limited to usertype 1 to 4.
                                                  // For example, "3" shows the transfer section and
                                                  // fetches the user list, while "0" or "5" only shows
                                                  // a toast.
                                                  if (Integer.parseInt(usertype) > 0 && Integer.parseInt(usertype) < 5) {
                                                      fundreceiveField.setVisibility(View.GONE);
                                                      fundtransferField.setVisibility(View.VISIBLE);
                                                      visibility_action = "transfer";
                                                      getUserList();
                                                  }else{
                                                      showInfo("You are to able to show Transfer Hisotry");
                                                  }

                                              }
        });





        // visibility_action was set to the same "received" literal just above, so this first
        // branch runs and opening the screen always loads the received report.
        if(visibility_action == "received"){
            viewReportReceived();
        }else{
            if (Integer.parseInt(usertype) > 0 && Integer.parseInt(usertype) < 5) {
                viewReportTransfer();
            }else{
                showInfo("You are not able to check Transfer List");
            }
        }

/*---------------- Fund Report ----------------*/
        TextView srcdatefrom = root.findViewById(R.id.searchreDateFrom);
        srcdatefrom.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               setreFdate();
                                           }
        });
        TextView srcdateto = root.findViewById(R.id.searchreDateTo);
        srcdateto.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               setreTdate();
                                           }
        });

       /*---------------- Fund transfer Report ----------------*/
        if (Integer.parseInt(usertype) > 0 && Integer.parseInt(usertype) < 5) {
            TextView srctdatefrom = root.findViewById(R.id.searchtraDateFrom);
            srctdatefrom.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    settraFdate();
                                                }
            });
            TextView srctdateto = root.findViewById(R.id.searchtraDateTo);
            srctdateto.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  settraTdate();
                                              }
            });


            // Looked up here but filled later, when DownloadCustIdTask sets its adapter.
            AutoCompleteTextView srcTransferUser = root.findViewById(R.id.src_transfer_user);







            Button srcTrabutton = root.findViewById(R.id.searchtraButton);
            srcTrabutton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    searchButtonTra_action();
                                                }
            });
        }

        // The received search is wired for every user type.
        Button srcRebutton = root.findViewById(R.id.searchreButton);
        srcRebutton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                searchButtonRe_action();
                                            }
        });

        return root;
    }



    /**
     * Hands the received From-date TextView to a new PickerDialogs and shows it. The three methods
     * below repeat these steps for the other date fields and differ only in the view id; all four
     * use the tag "datePicker".
     */
    public void setreFdate() {
        TextView editText = mView.findViewById(R.id.searchreDateFrom);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();

    }

    public void setreTdate() {
        TextView editText = mView.findViewById(R.id.searchreDateTo);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    public void settraFdate() {
        TextView editText = mView.findViewById(R.id.searchtraDateFrom);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }

    public void settraTdate() {
        TextView editText = mView.findViewById(R.id.searchtraDateTo);
        PickerDialogs newFragment = new PickerDialogs();
        newFragment.setInit(editText);
        newFragment.show(getParentFragmentManager(), "datePicker");
        newFragment.setText();
    }



    /**
     * Builds the userList.php URL with the encoded credentials and starts DownloadCustIdTask
     * unless no active network is found. The first toast is shown whether or not the request goes
     * out.
     */
    private void getUserList() {
    showInfo("getting SOA data for " + username + ".... ");

        ServerUrl = domain + "/" + app_dir + "/userList.php";
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password);
        if (!isNetworkConnected()) {
            showInfo("Internet Connection not found. Please connect internet connection");
        } else {
           new DownloadCustIdTask().execute(ServerUrl);
        }
    }

    /**
     * Copies each cust_Id from arrayObjectu into an array for a one-line dropdown adapter. When
     * the list is empty it shows a toast and returns an adapter with no entries.
     */
    private ArrayAdapter<String> getUserIdAdapter(Context context) {
        String[] addresses;
        if(arrayObjectu.size()>0) {
            addresses = new String[arrayObjectu.size()];
            for (int i = 0; i < arrayObjectu.size(); i++) {
                addresses[i] = arrayObjectu.get(i).cust_Id;
            }
        }else{
            showInfo("AutoCompleteTextVIew Lenght 0");
            addresses = new String[arrayObjectu.size()];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, addresses);
        return adapter;
    }


    //------------- View fund received report ----------
    public void viewReportReceived(){
        // Loads the received report without date bounds. formpg is set first because onPostExecute
        // reads it to choose the received list and its adapter.
        formpg = "fund_re_report";
        ServerUrl = domain + "/" + app_dir + "/fund_received_report.php";
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password);


        if (isNetworkConnected()) {

            new DownloadWebpageTask().execute(ServerUrl);
        } else {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        }
    }
    //------------- View fund transfer report ----------
    public void viewReportTransfer(){
        // Same flow as viewReportReceived but for fund_transfer_report.php; the value
        // "fund_tra_report" sends the result to the transfer list.
        formpg = "fund_tra_report";
        ServerUrl = domain + "/" + app_dir + "/fund_transfer_report.php";
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password);


        if (isNetworkConnected()) {

            new DownloadWebpageTask().execute(ServerUrl);
        } else {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        }
    }
    //------------- View fund report ----------

    public void searchButtonRe_action() {
        // Reads the From and To text as shown and adds each one, encoded, as the fromdate and
        // todate parameters.
        TextView timetext = mView.findViewById(R.id.searchreDateFrom);
        String DateF = timetext.getText().toString();
        timetext = mView.findViewById(R.id.searchreDateTo);
        String DateT = timetext.getText().toString();

        formpg = "fund_re_report";
        ServerUrl = domain + "/" + app_dir + "/fund_received_report.php";
        // formpg and the URL are set before validation, so a rejected search still overwrites
        // them. Checks run in the order network, From date, To date, and only the first failure is
        // reported; with no network and both dates empty, only the network message appears.
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&fromdate=" + Uri.encode(DateF) + "&todate=" + Uri.encode(DateT);

        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else if (DateF.isEmpty()) {
            showInfo("Please Select From Date");
        } else if (DateT.isEmpty()) {
            showInfo("Please Select To Date");
        } else {

            new DownloadWebpageTask().execute(ServerUrl);

        }
    }

    //------------- View fund report transfer----------

    public void searchButtonTra_action() {
        // Same checks in the same order as searchButtonRe_action, applied to the transfer date
        // fields and fund_transfer_report.php.
        TextView timetext = mView.findViewById(R.id.searchtraDateFrom);
        String DateF = timetext.getText().toString();
        timetext = mView.findViewById(R.id.searchtraDateTo);
        String DateT = timetext.getText().toString();

        formpg = "fund_tra_report";
        ServerUrl = domain + "/" + app_dir + "/fund_transfer_report.php";
        ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&fromdate=" + Uri.encode(DateF) + "&todate=" + Uri.encode(DateT);

        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else if (DateF.isEmpty()) {
            showInfo("Please Select From Date");
        } else if (DateT.isEmpty()) {
            showInfo("Please Select To Date");
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    /**
     * Shows a titled message with a single OK button. OkClickListener does nothing itself; the
     * dialog closes because a button click dismisses an AlertDialog.
     */
    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(this.getContext())
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK", new OkClickListener()).show();
    }

    class OkClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            return;
        }
    }

    /**
     * Shows a long toast through the application context. getActivity() must be non-null, so call
     * this only while the fragment is attached.
     */
    protected void showInfo(String textInfo) {
        Toast.makeText(getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * Counts any active network as connected; it does not test whether the server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Row holder for the transfer list; it binds the same seven fields of fund_received_row as
     * ViewHolder.
     */
    class AltViewHolder {
        public TextView load_id = null;
        public TextView fromcus = null;
        public TextView tocus = null;
        public TextView sendamount = null;
        public TextView sendtime = null;
        public TextView purpose = null;
        public TextView notes = null;

        AltViewHolder(View row) {
            load_id = row.findViewById(R.id.load_id);
            fromcus = row.findViewById(R.id.fromcus);
            tocus = row.findViewById(R.id.tocus);
            sendamount = row.findViewById(R.id.sendamount);
            sendtime = row.findViewById(R.id.sendtime);
            purpose = row.findViewById(R.id.purpose);
            notes = row.findViewById(R.id.notes);
        }

        void populateForms(Load load) {
            load_id.setText(load.load_id);
            fromcus.setText(load.fromcus);
            tocus.setText(load.tocus);
            sendamount.setText(load.sendamount);
            sendtime.setText(load.sendtime);
            purpose.setText(load.purpose);
            notes.setText(load.notes);
        }
    }

    /**
     * Holder for received rows. It is created once per inflated row and stored in the row's tag,
     * so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView load_id = null;
        public TextView fromcus = null;
        public TextView tocus = null;
        public TextView sendamount = null;
        public TextView sendtime = null;
        public TextView purpose = null;
        public TextView notes = null;

        ViewHolder(View row) {
            load_id = row.findViewById(R.id.load_id);
            fromcus = row.findViewById(R.id.fromcus);
            tocus = row.findViewById(R.id.tocus);
            sendamount = row.findViewById(R.id.sendamount);
            sendtime = row.findViewById(R.id.sendtime);
            purpose = row.findViewById(R.id.purpose);
            notes = row.findViewById(R.id.notes);
        }

        void populateForm(Load load) {
            load_id.setText(load.load_id);
            fromcus.setText(load.fromcus);
            tocus.setText(load.tocus);
            sendamount.setText(load.sendamount);
            sendtime.setText(load.sendtime);
            purpose.setText(load.purpose);
            notes.setText(load.notes);
        }
    }

    /**
     * Adapter for the received list. It copies arrayObject at construction and so shows a snapshot
     * of the last parse. getView inflates fund_received_row in place of the simple_list_item_1
     * layout passed to super.
     */
    class FancyAdapter extends ArrayAdapter<Load> {


        FancyAdapter() {
            super(WalletFragment.this.getContext(), android.R.layout.simple_list_item_1,
                    new ArrayList<>(arrayObject));
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                convertView = inflater.inflate(R.layout.fund_received_row, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Even positions (0, 2, 4) get one background and odd positions another. The colour is
            // set on every bind because a recycled row still carries the colour of its previous
            // position.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));

            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFCC"));
            }

            holder.populateForm(getItem(position));

            return convertView;
        }
    }

    /**
     * Adapter for the transfer list, built like FancyAdapter but using AltViewHolder and a
     * different odd-row colour.
     */
    class FancyAdapters extends ArrayAdapter<Load> {


        FancyAdapters() {
            super(WalletFragment.this.getContext(), android.R.layout.simple_list_item_1,
                    new ArrayList<>(arrayObject));
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AltViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                convertView = inflater.inflate(R.layout.fund_received_row, null);

                holder = new AltViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AltViewHolder) convertView.getTag();
            }

            if (position % 2 == 0) {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));

            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFCCC"));
            }

            holder.populateForms(getItem(position));
            return convertView;
        }
    }


    /**
     * Runs one report request: it shows a non-cancelable progress dialog, fetches JSON off the
     * main thread, then fills the list that formpg selects.
     */
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WalletFragment.this.getContext());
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

            // The URL already carries the credentials as query parameters; username, password and
            // http_value are also passed to sentLoad separately.
            JSONObject json = userFunction.sentLoad(urls[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the view check, so it closes even when the result is
            // dropped.
            pDialog.dismiss();
            super.onPostExecute(json);
            // getView() returns null once the fragment's view is gone, so the result is discarded
            // instead of touching views that no longer exist.
            if (getView() == null) return;
            // The returned object is turned into text and parsed again. arrayObject is cleared
            // before parsing, so a failed parse leaves it empty while the list keeps its previous
            // adapter.
            String response = json.toString();
            arrayObject.clear();
            // formpg only ever holds one of the literals assigned in this class. "fund_re_report"
            // takes the received path; any other value takes the transfer path.
            if (formpg == "fund_re_report") {
                try {
                    JSONObject ob = new JSONObject(response);
                    // The response holds seven parallel arrays indexed by row. If any key is
                    // missing, getJSONArray throws and the outer catch skips binding the list.
                    JSONArray loadid = ob.getJSONArray("load_id");
                    JSONArray fromcus = ob.getJSONArray("fromcus");
                    JSONArray tocus = ob.getJSONArray("tocus");
                    JSONArray sendtime = ob.getJSONArray("sendtime");
                    JSONArray sendamount = ob.getJSONArray("sendamount");
                    JSONArray purpose = ob.getJSONArray("purpose");
                    JSONArray notes = ob.getJSONArray("notes");

                    // load_id sets the row count. A row throws, and is skipped alone, when another
                    // array has no value at that index; for example, load_id with 3 entries and
                    // notes with 2 gives 2 rows.
                    for (int i = 0; i < loadid.length(); i++) {
                        try {

                            Load resultRows = new Load();
                            resultRows.load_id = loadid.getString(i).trim();
                            resultRows.fromcus = fromcus.getString(i).trim();
                            resultRows.tocus = tocus.getString(i).trim();
                            resultRows.sendtime = sendtime.getString(i).trim();
                            resultRows.sendamount = sendamount.getString(i).trim();
                            resultRows.purpose = purpose.getString(i).trim();
                            resultRows.notes = notes.getString(i).trim();

                            arrayObject.add(resultRows);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                        // A new adapter is needed each time because FancyAdapter copies
                        // arrayObject only when it is constructed.
                        ListView myListview = mView.findViewById(R.id.SCHEDULE_FUND_RECEIVED);
                        receivedAdapter = new FancyAdapter();
                        myListview.setAdapter(receivedAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // Same parsing as the received branch, but bound to the transfer list through
                // FancyAdapters.
                try {
                    JSONObject ob = new JSONObject(response);
                    JSONArray loadid = ob.getJSONArray("load_id");
                    JSONArray fromcus = ob.getJSONArray("fromcus");
                    JSONArray tocus = ob.getJSONArray("tocus");
                    JSONArray sendtime = ob.getJSONArray("sendtime");
                    JSONArray sendamount = ob.getJSONArray("sendamount");
                    JSONArray purpose = ob.getJSONArray("purpose");
                    JSONArray notes = ob.getJSONArray("notes");

                    for (int i = 0; i < loadid.length(); i++) {
                        try {

                            Load resultRows = new Load();
                            resultRows.load_id = loadid.getString(i).trim();
                            resultRows.fromcus = fromcus.getString(i).trim();
                            resultRows.tocus = tocus.getString(i).trim();
                            resultRows.sendtime = sendtime.getString(i).trim();
                            resultRows.sendamount = sendamount.getString(i).trim();
                            resultRows.purpose = purpose.getString(i).trim();
                            resultRows.notes = notes.getString(i).trim();

                            arrayObject.add(resultRows);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                        ListView myListview = mView.findViewById(R.id.SCHEDULE_FUND_TRANSFER);
                        transferAdapter = new FancyAdapters();
                        myListview.setAdapter(transferAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches customer ids for the transfer-user autocomplete and shows its own dialog through the
     * shared pDialog field.
     */
    private class DownloadCustIdTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(WalletFragment.this.getContext());
            pDialog.setTitle("Getting User List...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... urls) {

            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.sentLoad(urls[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The dialog is dismissed before the view check, so it closes even when the result is
            // dropped.
            pDialog.dismiss();
            if (getView() == null) return;
            String response = json.toString();
            // Clears arrayObject as well as arrayObjectu. Lists already showing rows keep them,
            // because their adapters hold copies.
            arrayObject.clear();
            arrayObjectu.clear();


            try {
                JSONObject ob = new JSONObject(response);
                // customer_id must be an array or the whole parse is skipped. Unlike the report
                // fields, ids are stored untrimmed.
                JSONArray custid = ob.getJSONArray("customer_id");
                for (int i = 0; i < custid.length(); i++) {
                    try {
                        CustomerRow resultRow = new CustomerRow();
                        resultRow.cust_Id = custid.getString(i);
                        arrayObjectu.add(resultRow);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // The adapter is rebuilt after each id, so the final pass holds all ids. An
                    // empty customer_id array runs no pass and leaves the previous adapter in
                    // place.
                    AutoCompleteTextView autoCompleteTextView1 = mView.findViewById(R.id.src_transfer_user);
                    autoCompleteTextView1.setAdapter(getUserIdAdapter(getContext()));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * One report row. Every value is kept as the trimmed string from the response, including
     * sendamount.
     */
    class Load {
        public String load_id;
        public String fromcus;
        public String tocus;
        public String sendtime;
        public String purpose;
        public String notes;
        public String sendamount;
    }

    /**
     * One entry from the userList.php response, used only for the autocomplete suggestions.
     */
    class CustomerRow {
        public String cust_Id;
    }

}
