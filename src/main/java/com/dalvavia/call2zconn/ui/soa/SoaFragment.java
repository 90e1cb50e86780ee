/*
 * Shows a customer's statement of account. On creation it reads login and server settings from the
 * visualConfig preferences and fetches the list of customer ids that feed the search box's
 * suggestions. A search then fetches that customer's totals into four text views. Both fetches are
 * AsyncTasks: each builds a URL with encoded credentials, calls UserFunctions.sentLoad off the
 * main thread, and updates the view in onPostExecute while a modal progress dialog blocks input. A
 * successful search stores the customer id in addpaymentuser, which the add-payment button needs
 * before it opens PaymentActivity with it; a failed search clears it.
 */
package com.dalvavia.call2zconn.ui.soa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.PaymentActivity;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoaFragment extends Fragment {

    public static final String PREFS_NAME = "visualConfig";
    private SoaViewModel soaViewModel;
    /**
     * Shared by both tasks: each onPreExecute puts a new dialog here, and each onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private String username,password,domain,usertype,admin,userstatus, app_dir, brandname;
    /**
     * Rebuilt by each request method; the task gets the URL as its execute argument, so a later
     * rebuild does not change a request already running.
     */
    public String ServerUrl,http_value;
    private View mView;
    /**
     * Customer id from the last search whose success was 1; null before any search and after a
     * search the server rejects.
     */
    private String addpaymentuser;

    /**
     * Customer ids from the latest user-list response, cleared before each parse and copied into
     * the dropdown adapter.
     */
    ArrayList<Load> arrayObject = new ArrayList<Load>();

    /**
     * Preferences are read into fields before getUserList runs, because the request URL and the
     * background call both use them; a missing key gives null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_soa, container, false);
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        http_value = sData.getString("http_value", null);
        mView = root;
        // The user list is fetched only when the stored username is not the empty string.
        if (!"".equals(username)){
            getUserList();
        }

        Button soa_add_payment = root.findViewById(R.id.soa_add_payment);
        soa_add_payment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Add-payment stays blocked until a search has succeeded and set addpaymentuser.
                if (addpaymentuser == null){
                    showInfo("Please search a user");
                } else {

                    Intent intent = new Intent(getActivity().getApplicationContext(), PaymentActivity.class);
                    intent.putExtra("userid", addpaymentuser);
                    startActivity(intent);
                    // Must follow startActivity so the slide animation applies to that transition.
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }

            }
        });

        AutoCompleteTextView autoCompleteTextView1 = root.findViewById(R.id.soa_src_usrid);
        Button soa_src_bttn = root.findViewById(R.id.soa_src_button);
        soa_src_bttn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The raw text, typed or picked from the suggestions, is passed on; getSoaData
                // does the encoding.
                getSoaData(autoCompleteTextView1.getText().toString());
            }
        });
        return root;
    }

    public void getSoaData(String custId)
    {
        ServerUrl = domain + "/" + app_dir + "/my_soa.php";
        ServerUrl = ServerUrl + "?user=" + Uri.encode( username ) + "&pass=" + Uri.encode( password )  +"&cust_id="+ Uri.encode( custId );
        // An empty id only shows a prompt, and no request is sent.
        if (custId.equals(""))
        {
            showInfo("Please select userid");
        } else
        {
            // Only checks that an active network exists, not that the server answers.
            if( !isNetworkConnected() ){
                showInfo("Failed to reach server. Please check your network connection or try again later." );
            } else {
                new DownloadWebpageTask().execute(ServerUrl);
            }
        }
    }

    /**
     * Copies cust_Id from each Load, in list order, into the suggestion array; an empty list
     * yields an empty adapter plus a toast.
     */
    private ArrayAdapter<String> getUserIdAdapter(Context context) {

        String[] userdata=new String[arrayObject.size()];
        if(arrayObject.size()>0){
            for (int i = 0; i < arrayObject.size(); i++) {
                userdata[i] = arrayObject.get(i).cust_Id;
            }
        }
        else {
            showInfo("AutoCompleteTextVIew Lenght 0");
        }

        return new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, userdata);
    }


    private void getUserList(){

        showInfo("getting SOA data for "+username+".... ");
        ServerUrl = domain + "/" + app_dir + "/userList.php";
        // Same credentials as the SOA query but no cust_id, so the server returns the whole
        // customer list.
        ServerUrl = ServerUrl + "?user=" + Uri.encode( username ) + "&pass=" + Uri.encode( password )  ;
        if( !isNetworkConnected() ){
            showInfo("Internet Connection not found. Please connect internet connection" );
        } else {
            new DownloadCustIdTask().execute(ServerUrl);
        }
    }

    private class DownloadCustIdTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot interact until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Getting User List...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... Url) {

            UserFunctions userFunction = new UserFunctions();
            // Runs on a background thread; the JSONObject it returns is handed to onPostExecute on
            // the main thread.
            JSONObject json = userFunction.sentLoad(Url[0],http_value,username,password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the view check, so it does not stay on screen when
            // the view is already gone.
            pDialog.dismiss();
            if (getView() == null) return;

            // The result is turned into text and parsed again. It must contain a customer_id
            // array; otherwise the outer catch logs the error and the list stays cleared.
            String response = result.toString();
            arrayObject.clear();
            JSONArray custid=null;
            try {
                JSONObject obj = new JSONObject(response);

                custid = obj.getJSONArray("customer_id");


                // An element that cannot be read as a string is skipped by the inner catch. The
                // adapter is rebuilt on each pass, so after the last pass it holds every id read.
                // An empty array runs no pass and sets no adapter.
                for (int i = 0; i < custid.length(); i++) {
                    try {


                        Load resultRow = new Load();

                        resultRow.cust_Id=custid.getString(i);

                        arrayObject.add(resultRow);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AutoCompleteTextView autoCompleteTextView1 = mView.findViewById(R.id.soa_src_usrid);
                    autoCompleteTextView1.setAdapter(getUserIdAdapter(getContext()));

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private class DownloadWebpageTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Getting Customer Data...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... Url) {

            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.sentLoad(Url[0],http_value,username,password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            if (getView() == null) return;
            TextView soa_adding;
            TextView soa_received;
            TextView soa_remitted;
            TextView soa_due;

            soa_adding = mView.findViewById(R.id.text_soa_adding);
            soa_received = mView.findViewById(R.id.text_soa_received);
            soa_remitted = mView.findViewById(R.id.text_soa_remitted);
            soa_due = mView.findViewById(R.id.text_soa_due);

            try {

                // Proceeds only when the response has a success key; otherwise an error toast.
                if( result.optString("success", null)!= null)
                {

                    String res = result.getString("success").trim();
                    // message is read before branching, so it must be present even on success.
                    String msg = result.getString("message").trim();
                    // Only 1 counts as found; any other integer clears the four views and
                    // addpaymentuser and shows the server's message.
                    if (Integer.parseInt(res) == 1) {


                        String cust_Id = result.getString("cust_Id").trim();
                        // Set before the totals are read, so if a later key is missing, the
                        // JSONException leaves the id stored with only some views updated.
                        addpaymentuser = cust_Id;

                        String totalAdding = result.getString("totalAdding").trim();
                        soa_adding.setText(totalAdding);

                        String totalReceived = result.getString("totalReceived").trim();
                        soa_received.setText(totalReceived);

                        String totalDue = result.getString("totalDue").trim();
                        soa_due.setText(totalDue);

                        String totalRemitted = result.getString("totalRemitted").trim();
                        soa_remitted.setText(totalRemitted);

                    } else {
                        addpaymentuser = null;
                        soa_adding.setText("");
                        soa_received.setText("");
                        soa_due.setText("");
                        soa_remitted.setText("");
                        showInfo(msg);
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
     * Uses getActivity(), so it can be called only while the fragment is attached.
     */
    protected void showInfo(String textInfo) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG);
        toast.show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Holds one customer id from the user-list response.
     */
    class Load{
        public String cust_Id;
    }
}
