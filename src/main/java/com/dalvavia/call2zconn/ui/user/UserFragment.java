/*
 * Builds the add-customer form: it reads login and server settings from shared preferences, fills
 * the customer-type spinner according to the stored user type, and validates the form when the add
 * button is pressed. On valid input it builds a request URL in the shared ServerUrl field and asks
 * for a transaction PIN in a dialog. Confirming appends the PIN and starts DownloadWebpageTask,
 * which sends the URL through UserFunctions.sentLoad. It then shows the server's message in either
 * the activity's success box or its error box.
 */
package com.dalvavia.call2zconn.ui.user;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private String usertype,admin,reseller1,userstatus;
    /**
     * ServerUrl is rebuilt by customerSubmit_action and extended by ConfirmClickListener before
     * the task reads it, so the form must be submitted before the dialog is confirmed; http_value,
     * username and password are also passed to sentLoad.
     */
    public String ServerUrl,username,password,domain,app_dir,http_value;
    /**
     * Keys read from the server's JSON reply in onPostExecute.
     */
    private static  String KEY_SUCCESS = "success"; //JSON PARA//
    private static  String KEY_MESSAGE = "message"; //JSON PARA//
    /**
     * Name of the preferences file that holds the login and server settings read below.
     */
    public static final String PREFS_NAME = "visualConfig";
    private View root;
    /**
     * Spinner entries, filled in onCreateView before addCustomerSpinner wraps them in an adapter.
     */
    List<String> itemlist;
    Spinner spin2;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog pDialog;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_user, container, false);
        final Button addCustomer = root.findViewById(R.id.adduserbutton);
        // Read SHARE PREFERENCES DATA
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Any missing preference key yields null.
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        userstatus = sData.getString("userstatus", null);
        app_dir = sData.getString("app_dir", null);
        reseller1 = sData.getString("reseller1", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);
        itemlist = new ArrayList<String>();
        // The stored type is trimmed first, so " 1" still matches; type 1 gets two choices, type 4
        // one, and any other value only the placeholder entry.
        if (usertype.trim().equals("1")) {
            itemlist.add("RESELLER-1");
            itemlist.add("LOCAL-USER");
        }else  if (usertype.trim().equals("4")) {
            itemlist.add("LOCAL-USER");
        }else {
            itemlist.add("NONE-TYPE");
        }
        // Must run after itemlist is filled, because the adapter shows the list as it stands.
        addCustomerSpinner(root);
        addCustomer.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v) {
                customerSubmit_action();
            }});

        return root;
    }
    /**
     * Shows a message with a single OK button whose listener does nothing; the dialog closes on
     * the press.
     */
    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(getContext())
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK", new NeutralClickListener())
                .show();
    }
    // NEUTRAL MESSAGE//
    class NeutralClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {}}

    /**
     * With pin 1 the dialog gets a masked text field and a SEND button; any other pin shows YES
     * with no field. The listener gets the field either way.
     */
    protected void confrim(String title, String mymessage, final int pin) {

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(title);// Setting Dialog Title
        alertDialog.setMessage(mymessage);// Setting Dialog Message
        alertDialog.setIcon(R.drawable.accept);// Setting Icon to Dialog
        String btn = "YES";
        if (pin == 1) {
            alertDialog.setView(input);
            btn = "SEND";
        }
        //ON CLICK :: ACCEPT//
        alertDialog.setPositiveButton(btn,new ConfirmClickListener(pin, input));
        // ON CLICK :: NO//
        alertDialog.setNegativeButton("NO", new CancelClickListener());
        alertDialog.show();// Showing Alert Message
    }

    // CONFIRM//
    class ConfirmClickListener implements DialogInterface.OnClickListener {
        private final int pin;
        private final EditText input;
        ConfirmClickListener(int pin, EditText input) {
            this.pin = pin;
            this.input = input;
        }
        /**
         * For pin 1 the typed text is URL-encoded and appended, so "12 34" adds "&pin=12%2034";
         * the task then runs with the current ServerUrl.
         */
        public void onClick(DialogInterface dialog, int whichButton){
            if (pin == 1) {
                Editable pin = input.getText();
                ServerUrl = ServerUrl+("&pin="+Uri.encode(String.valueOf(pin)));
            }
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }
    // CANCEL//
    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Reads every field and builds the full request URL before validating, then shows a toast for
     * only the first failed check; if every check passes, the PIN dialog opens.
     */
    public void customerSubmit_action() {
        String addcustName =  ((EditText)root.findViewById(R.id.adduserfulln)).getText().toString();
        String addcustID =  ((EditText)root.findViewById(R.id.adduserid)).getText().toString();
        String addcustpass= ((EditText)root.findViewById(R.id.adduserpass)).getText().toString();
        String addcustcpass= ((EditText)root.findViewById(R.id.addusercpass)).getText().toString();
        final Spinner scspin = root.findViewById(R.id.addusertype);
        // With no selected item, String.valueOf yields the text "null", which the customer-type
        // check looks for.
        String addcustype = String.valueOf(scspin.getSelectedItem());
        String addcustemail= ((EditText)root.findViewById(R.id.adduseremail)).getText().toString();
        String addcustphone= ((EditText)root.findViewById(R.id.adduserphone)).getText().toString();
        String addcustpin= ((EditText)root.findViewById(R.id.adduserpin)).getText().toString();
        String confirmMsg = "Please Enter Your Transaction PIN"+"\n";
        // Base path is the stored domain, then app_dir, then addcustomer.php; the query parameters
        // follow.
        ServerUrl = domain+"/"+app_dir+"/addcustomer.php";
        // Each value goes through Uri.encode, so spaces or '&' in the input cannot split the
        // query.
        ServerUrl = ServerUrl+("?user="+Uri.encode(username)+"&pass="+Uri.encode(password))+("&addcustname="+
                Uri.encode(addcustName)+"&addcustpass="+Uri.encode(addcustpass))+"&todo=AddCustomer";
        ServerUrl = ServerUrl+("&adduserid="+Uri.encode(addcustID)+"&addcustype="+Uri.encode(addcustype))+
                ("&addcustemail="+Uri.encode(addcustemail)+
                        "&addcustphone="+Uri.encode(addcustphone))+("&addcustpin="+Uri.encode(addcustpin));
        // Checks run in this order; the phone field is never checked.
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else if (addcustype.equals("null")) {
            showInfo("Please Select A Customer Type");
        } else if (addcustName.isEmpty()) {
            showInfo("Please Enter Customer Name");
        } else if (addcustID.isEmpty()){
            showInfo("Please Enter Customer ID");
        } else if (addcustpass.isEmpty()) {
            showInfo("Please Enter Customer Password");
        } else if (!addcustcpass.equals(addcustpass)) {
            showInfo("Customer Password And Confirm Password Miss Match");
        } else if (addcustpin.isEmpty()) {
            showInfo("Please Enter Customer PIN");
        } else if (addcustemail.isEmpty()) {
            showInfo("Please Enter Customer Email");
        } else {
            confrim("Confirmation",confirmMsg,1);
        }
    }

    /**
     * Runs the request off the main thread and shows the reply in the activity's status boxes.
     */
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Processing...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled or touched away, which blocks input until the reply
            // arrives.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction = new UserFunctions();
            // Only the first URL is used; the stored http_value and credentials are passed along
            // with it.
            JSONObject json = userFunction.sentLoad(urls[0],http_value,username,password);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json)
        {
            // Dismissed before the view check, so the dialog closes even if the fragment's view is
            // gone.
            pDialog.dismiss();
            super.onPostExecute(json);
            // Stops here if the fragment's view was destroyed while the request ran.
            if (getView() == null) return;
            try {
                // The null default makes this test only whether the "success" key is present.
                if (json.optString(KEY_SUCCESS, null) != null) {
                    String res = json.getString(KEY_SUCCESS).trim();
                    String jsonmessage = json.getString(KEY_MESSAGE).trim();
                    // The status boxes are looked up in the activity, not in this fragment's root
                    // view.
                    FrameLayout successBox= getActivity().findViewById(R.id.successBox);
                    FrameLayout errorBox= getActivity().findViewById(R.id.errorBox);
                    TextView successBox_txt= getActivity().findViewById(R.id.successBox_txt);
                    TextView errorBox_txt= getActivity().findViewById(R.id.errorBox_txt);
                    // The value is parsed as an integer, so "1" or "01" shows the success box and
                    // any other number shows the error box; each branch hides the opposite box.
                    if (Integer.parseInt(res) == 1) {
                        successBox_txt.setText(jsonmessage);
                        errorBox.setVisibility(View.GONE);
                        successBox.setVisibility(View.VISIBLE);
                    } else {
                        errorBox_txt.setText(jsonmessage);
                        successBox.setVisibility(View.GONE);
                        errorBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached when the reply has no "success" key.
                    alertbox("ERROR", ": JSON RETRIVE DATA ERROR!");
                }} catch (JSONException e) {e.printStackTrace();}
        }}

    // ADD CUSTOMER SAPINNER//
    private void addCustomerSpinner(View view) {
        Context context = getActivity();
        spin2 = new Spinner(getContext());
        ArrayAdapter<String> adapter_option = new ArrayAdapter<String> (context.getApplicationContext(),android.R.layout.simple_spinner_item, itemlist);
        adapter_option.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Binds the layout's addusertype spinner, the same one customerSubmit_action reads.
        spin2 = view.findViewById(R.id.addusertype);
        spin2.setAdapter(adapter_option);
        spin2.setOnItemSelectedListener(this);
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Sets the spinner to the position the user picked.
        spin2.setSelection(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, falls back to the first entry.
        spin2.setSelection(0);
    }

    // SHOW INFORMATION//
    protected void showInfo(String textInfo){
        // Uses the application context for a long toast.
        Context context = getActivity().getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, textInfo, duration);
        toast.show();
    }
    // CHECK NETWORK CONNECTION//
    private boolean isNetworkConnected() {
        ConnectivityManager cm =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when any active network exists; the server itself is not contacted.
        return cm.getActiveNetworkInfo() != null;
    }

}
