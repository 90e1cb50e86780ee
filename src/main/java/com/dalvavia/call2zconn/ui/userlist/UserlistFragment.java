/*
 * Shows the signed-in user's customers in a list fetched from viewcustomer.php on the configured
 * server. Each row has buttons to toggle active/block, add balance or open the customer's details,
 * and a search filters the list by customer id and type. Server settings and credentials are read
 * from shared preferences in onCreateView, and every request builds a GET URL and runs it through
 * DownloadWebpageTask. The shared field formpg tells onPostExecute how to read the JSON reply.
 * "report" rebuilds arrayObject and the FancyAdapters list, while "actblk" records the new status
 * through publishINpage.
 */
package com.dalvavia.call2zconn.ui.userlist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.CusdetailsActivity;
import com.dalvavia.call2zconn.PaymentActivity;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserlistFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public static final String PREFS_NAME = "visualConfig";
    public String domain;
    public String username;
    public String password;
    public String usertype;
    public String userstatus;
    public String http_value;
    public String app_dir;
    public String admin;
    private ProgressDialog pDialog;
    static ArrayList<String> resultRow;
    private static String KEY_CUSSTTS = "status";
    private static String KEY_CUSID = "customer_id";
    private String custid;
    private String custype;

    Spinner spin;
    Spinner spin2;
    List<String> itemlist;
    private String formpg;
    public String ServerUrl;
    /**
     * "NO" means no Active/Block reply has arrived yet, so row clicks fall back to the status
     * label shown in the row.
     */
    private String incust_stts = "NO";
    /**
     * Customer id of the last Active/Block reply; paired with incust_stts so a click only uses
     * that status for the same customer.
     */
    private String incust_usrid = "";
    private int activitystatus=0;

    FancyAdapters cc=null;
    /**
     * The list's data, filled by the report parser and read directly by FancyAdapters and every
     * row click handler by position.
     */
    ArrayList<Load> arrayObject = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_userlist, container, false);
        SharedPreferences sData = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        userstatus = sData.getString("userstatus", null);
        app_dir = sData.getString("app_dir", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);

        //CustomSelected Spinner
        itemlist = new ArrayList<>();
        // usertype must be in the preferences, because trim() on a missing (null) value throws a
        // NullPointerException; "1" offers two search types, "4" offers one, and any other value
        // offers only "NONE-TYPE".
        if(this.usertype.trim().equals("1")){
            itemlist.add("RESELLER-1");
            itemlist.add("LOCAL-USER");
        }
        else if(this.usertype.trim().equals("4")){
            itemlist.add("LOCAL-USER");
        }
        else{
            itemlist.add("NONE-TYPE");
        }
        // itemlist must be filled before this call, since the spinner's adapter is built from it.
        viewCustomerSpinner(root);

        //Load till now data
        viewCustomer();

        //View Search Customer details button press
        Button searchCustomer = root.findViewById(R.id.searchButton);
        searchCustomer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchCButton_action();
            }
        });

        return root;
    }

    public void viewCustomer() {
        //Server Post Request Send Mechanisum..
        formpg = "report";
        ServerUrl = domain + "/" + app_dir + "/viewcustomer.php";
        // Example: user "a b" and pass "x&y" give "?user=a%20b&pass=x%26y", so spaces and
        // ampersands cannot break the query string.
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password);
        //Check First Active Network Connection......
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    //fn: View Customer Search Button Actions...
    public void searchCButton_action(){
        // Button Search by Customer or Custype
        formpg = "report";

        // view_search_input
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        //Get Activity Page View Search User Id
        TextView scustid = getActivity().findViewById(R.id.searchCustId);
        // The id and type are read from the activity's view tree, so both widgets must be in the
        // currently shown layout.
        custid = scustid.getText().toString();
        Spinner scspin = getActivity().findViewById(R.id.searchCustType);
        custype = String.valueOf(scspin.getSelectedItem());

        //Server Post Request Send Mechanisum..
        ServerUrl = domain + "/" + app_dir + "/viewcustomer.php";
        // Example: custid "A12" and type "LOCAL-USER" append
        // "&srcType=custom&custid=A12&custtype=LOCAL-USER" to the same credentials as the full
        // list request.
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&srcType=custom&custid=" + Uri.encode(custid) + "&custtype=" + Uri.encode(custype);
        //Check First Active Network Connection......
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    //fn: Create a Active/Block buttons Actions...
    private void activeBlockbttn(String usrid){
        // Set before the task starts so that its reply is parsed as a status change and not as a
        // customer list.
        formpg = "actblk";
        ServerUrl = domain + "/" + app_dir + "/activeblock.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&custid="+Uri.encode(usrid);

        //Check First Active Network Connection......
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    //Store the last Active/Block result, and in the list's data, for use by the list rows
    private void publishINpage(String custid, String custstts){
        // Example: ("17", "0") stores "Block" for customer "17"; any status other than "0" stores
        // "Active".
        incust_stts = custstts.equals("0") ? "Block" : "Active";
        incust_usrid = custid;
        // Updating the stored rows keeps the new status when a row is rebound after scrolling,
        // because populateForm redraws from Load.
        for (Load load : arrayObject) {
            if (load.cust_id.equals(custid)) load.cust_status = incust_stts;
        }
    }

    //fn viewCustomerSpinner
    public void viewCustomerSpinner(View v){
        formpg = "report";
        Context context =getActivity();
        spin2 = new Spinner(getContext());
        ArrayAdapter<String> adapter_option = new ArrayAdapter<String> (context.getApplicationContext(),
                android.R.layout.simple_spinner_item,itemlist);
        adapter_option.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin2 = v.findViewById( R.id.searchCustType );
        // The spinner from the inflated layout gets itemlist, and this fragment handles its
        // selection events.
        spin2.setAdapter(adapter_option);
        spin2.setOnItemSelectedListener(this);
    }

    //fn spinner option field Select
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spin2.setSelection(position);
    }

    //fn spinner option null go Select
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        spin2.setSelection(0);
    }

    //Show Global Data
    protected void showInfo(String textInfo) {
        Toast.makeText(this.getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    //Show AlertBox To User Page
    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(this.getContext())
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that a default network is reported; a null result means there is none.
        return (cm.getActiveNetworkInfo() != null);
    }

    //fn DownloadWebpageTask ( String AsyncTask )
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact until onPostExecute dismisses it; the
            // field holds only the latest task's dialog.
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Processing...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.sentLoad(urls[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            // The dialog is dismissed first so it never stays up; once the fragment's view is
            // gone, no UI is touched.
            if (getView() == null) return;

            //Process - Report Page Data load
            if(formpg.equals("report")){
                super.onPostExecute(result);

                String paramObj = result.toString();
                arrayObject.clear();

                try {
                    // The reply is expected as parallel arrays, one per column, where index i of
                    // each array belongs to the same customer.
                    JSONObject ob = new JSONObject(paramObj);

                    JSONArray custid = ob.getJSONArray("customer_id");
                    JSONArray custname = ob.getJSONArray("customer_name");
                    JSONArray ccdate = ob.getJSONArray("create_date");
                    JSONArray rbalance = ob.getJSONArray("recharge_balance");
                    JSONArray cstatus = ob.getJSONArray("status");
                    JSONArray custparent = ob.getJSONArray("customer_parent");
                    JSONArray custtype = ob.getJSONArray("user_type");

                    // The row count comes from customer_id; if another array is shorter,
                    // getString(i) throws, the catch below skips that row only, and later rows
                    // still load.
                    for (int i = 0; i < custid.length(); i++) {
                        try {
                            Load resultRow = new Load();
                            resultRow.cust_id = custid.getString(i);
                            resultRow.cust_name = custname.getString(i);
                            resultRow.cc_date = ccdate.getString(i);
                            resultRow.r_balance = rbalance.getString(i);
                            resultRow.cust_status = cstatus.getString(i);
                            resultRow.cust_parent = custparent.getString(i);
                            resultRow.cust_type = custtype.getString(i);

                            arrayObject.add(resultRow);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                        // A new adapter is set on every report reply, which also applies after the
                        // search results replace arrayObject.
                        ListView myListviews = getActivity().findViewById(R.id.CSCHEDULE);
                        cc = new FancyAdapters();
                        myListviews.setAdapter(cc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(formpg.equals("actblk")){
                    String cust_id, cust_status, cust_usrid;

                    //Default Post Data Validity...
                    super.onPostExecute(result);

                    try {
                        // A missing key throws JSONException, which is caught below, so neither
                        // the status update nor the messages run.
                        cust_id = result.getString("cust_id");
                        cust_id = cust_id.trim();
                        cust_status = result.getString("cust_status");
                        cust_status = cust_status.trim();
                        cust_usrid = result.getString("cust_usrid");
                        cust_usrid = cust_usrid.trim();

                        //Call Published Function...
                        publishINpage(cust_id, cust_status);
                        showInfo(cust_id+"/"+cust_status+"/"+cust_usrid);

                        //Success Message
                        String txtv = "Active";
                        // Matches publishINpage: "0" means Block, and any other value means
                        // Active.
                        if(cust_status.equals("0")){
                            txtv = "Block";
                        }else{
                            txtv = "Active";
                        }

                        showInfo("Successfully User ("+cust_usrid+") Status is "+txtv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
            activitystatus=1;
        }
    }
    //Class Create For Add Custom Widget...
    //fn fancyAdapters
    class FancyAdapters extends ArrayAdapter<Load> {
        FancyAdapters() {
            // The adapter wraps arrayObject itself, so the rows follow that list's contents when
            // it is cleared and refilled.
            super(UserlistFragment.this.getContext(), android.R.layout.simple_list_item_1, arrayObject);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row;
            final ViewHolder1 holder;

            //Get View root id for crow file
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.crow, parent, false);

                holder = new ViewHolder1(row);

                row.setTag(holder);
            } else {

                row = convertView;
                holder = (ViewHolder1) row.getTag();
            }

            //Caching Views - Active Block Button Action...
            final TextView cust_status = row.findViewById(R.id.cust_status);
            final Button cust_ative_button = row.findViewById(R.id.activeblockbttn);

            // Listeners are set again on every bind because each one captures this call's
            // position, and a recycled row can show a different customer.
            holder.cust_ative_button = row.findViewById(R.id.activeblockbttn);

            holder.cust_ative_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String usrid="", custistts = "";

                    // populateForm redraws the row from its Load and returns the customer id to
                    // send.
                    usrid = holder.populateForm(arrayObject.get(position));

                    // The request is only started here; the label below is toggled right away
                    // without waiting for the reply.
                    activeBlockbttn(usrid);

                    //Read the current status label of the row
                    String sttstext = cust_status.getText().toString();

                    //Start Update Text While given Condition...
                    if(!incust_usrid.equals(usrid) || incust_stts.equals("NO")){
                        custistts = sttstext;
                    }else{
                        custistts = incust_stts;
                    }

                    // The two checks test custistts and not the label, so a row just set to
                    // "Block" here is not flipped back by the second check.
                    if(custistts.equals("Active")){
                        cust_status.setText("Block");
                        cust_status.setTextColor(Color.parseColor("#660000"));
                        v.setBackgroundColor(Color.parseColor("#333366"));
                        cust_ative_button.setText("DO-ACTIVE");
                    }
                    // A label that is neither "Active" nor "Block" leaves the row unchanged.
                    if(custistts.equals("Block")){
                        cust_status.setText("Active");
                        cust_status.setTextColor(Color.parseColor("#333366"));
                        cust_ative_button.setBackgroundColor(Color.parseColor("#660000"));
                        cust_ative_button.setText("DO-BLOCK");
                    }
                    //End Update Text While given Condition...
                }
            });

            //Caching Views - Add Balance Button Action...
            holder.add_bal_button = row.findViewById(R.id.addBalance);
            holder.add_bal_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String usrid="";

                    usrid = holder.populateForm(arrayObject.get(position));

                    // The customer id is passed under the "userid" extra; the detail button below
                    // does the same.
                    Intent i = new Intent(getActivity().getApplicationContext(), PaymentActivity.class);
                    i.putExtra("userid",usrid);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });

            //Caching Views - Show Customer Details Page Redirect Button Action...
            holder.show_cus_button = row.findViewById(R.id.showcustdetails);
            holder.show_cus_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String usrid="";

                    usrid = holder.populateForm(arrayObject.get(position));

                    Intent i = new Intent(getActivity().getApplicationContext(), CusdetailsActivity.class);
                    i.putExtra("userid",usrid);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            });

            //Listview background color change...
            if ( position % 2 == 0 ) {
                row.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else{
                row.setBackgroundColor(Color.parseColor("#FFFFCC"));
            }

            //Prepareation for Layout Form values...
            holder.populateForm(arrayObject.get(position));

            return row;
        }
    }

    class ViewHolder1 {
        public TextView cust_id =null;
        public TextView cust_name =null;
        public TextView cust_cdate =null;
        public TextView cust_r_balance =null;
        public TextView cust_b_balance =null;
        public TextView cust_type =null;
        public TextView cust_status =null;
        public TextView cust_parent =null;
        public Button  show_cus_button =null;
        public Button  add_bal_button =null;
        public Button  cust_ative_button =null;

        ViewHolder1 (View base) {
            this.cust_id = base.findViewById(R.id.cust_id);
            this.cust_name = base.findViewById(R.id.cust_name);
            this.cust_cdate = base.findViewById(R.id.cust_cdate);
            this.cust_r_balance = base.findViewById(R.id.cust_r_balance);
            this.cust_type = base.findViewById(R.id.cust_type);
            this.cust_status = base.findViewById(R.id.cust_status);
            this.cust_parent = base.findViewById(R.id.cust_parent);
            
            this.show_cus_button = base.findViewById(R.id.showcustdetails);
            this.add_bal_button = base.findViewById(R.id.addBalance);
            this.cust_ative_button = base.findViewById(R.id.activeblockbttn);
        }

        /**
         * Writes every Load field into the row, except b_balance. A status of "Active" shows
         * "DO-BLOCK", and any other status shows "DO-ACTIVE". Returns the row's cust_id for the
         * button handlers.
         */
        String populateForm(Load r) {

            cust_id.setText(r.cust_id);
            cust_name.setText(r.cust_name);
            cust_cdate.setText(r.cc_date);
            cust_r_balance.setText(r.r_balance);
            cust_type.setText(r.cust_type);
            cust_status.setText(r.cust_status);
            cust_parent.setText(r.cust_parent);

            if(r.cust_status.equals("Active")){
                cust_status.setTextColor(Color.parseColor("#333366"));
                cust_ative_button.setText("DO-BLOCK");
                cust_ative_button.setBackgroundColor(Color.parseColor("#660000"));
            }else{
                cust_status.setTextColor(Color.parseColor("#660000"));
                cust_ative_button.setText("DO-ACTIVE");
                cust_ative_button.setBackgroundColor(Color.parseColor("#333366"));
            }
            return(r.cust_id);
        }
    }

    //Class Create For Load List View...
    class Load {
        /**
         * All values are kept as the strings from the server reply; cust_status is later replaced
         * by "Active" or "Block" through publishINpage.
         */
        public String cust_id, cust_name, cc_date, r_balance, b_balance, cust_type, cust_status,cust_parent;
    }
}
