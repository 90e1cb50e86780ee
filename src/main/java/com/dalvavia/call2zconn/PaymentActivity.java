/*
 * Loads the saved login and server settings, then fetches the chosen customer's name, type, status
 * and recharge balance and fills the screen. The submit button builds an addpayment request from
 * the entered amount, the notes and the add/cancel choice. It then asks for a transaction PIN,
 * appends it to the request and sends it. Both requests run through DownloadWebpageTask. The
 * shared formpg field, set just before each request, tells onPostExecute whether to fill the
 * customer fields ("report") or show the payment result ("flexi"). ServerUrl is also shared: the
 * PIN dialog's listener sends the URL the submit action last built.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

	/**
	 * Shared by every DownloadWebpageTask: onPreExecute creates and shows a new dialog here, and
	 * onPostExecute dismisses whichever one this field holds at that moment.
	 */
	private ProgressDialog pDialog;

    public static final String PREFS_NAME = "visualConfig";
    
    // JSON Response node names
    private static String KEY_SUCCESS = "success";
    private static String KEY_MESSAGE = "message";

    /**
     * formpg picks how a response is read, and ServerUrl holds the request being prepared. Each
     * new request overwrites both.
     */
    public String userid,username,password,domain,usertype,app_dir,http_value,ServerUrl,formpg;
    public boolean confirm;
    private CharSequence mTitle;
    public int pg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        
        // Every value falls back to null when its key was never saved.
        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        usertype = sData.getString("usertype", null);
        app_dir = sData.getString("app_dir", null);
        http_value = sData.getString("http_value", null);
        
		// The customer lookup starts only when the launching Intent carries extras. The same
		// userid is then used for the request and for the action bar title.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userid = extras.getString("userid");
			viewCuscurrinfo(userid);
		}
		
		getSupportActionBar().setTitle("PAYMENT FOR "+userid.toUpperCase()+": ");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    
	/**
	 * The OK button's listener has an empty body, so pressing it just closes the dialog.
	 */
	protected void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this)
				.setMessage(mymessage)
				.setTitle(title)
				.setNeutralButton("OK",
						new OkClickListener()).show();
	}

	class OkClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	/**
	 * With pin 1, a masked text field is added and the positive button reads SEND. Any other value
	 * gives a plain YES/NO prompt. In both cases the positive button runs ConfirmClickListener
	 * with the same pin and field.
	 */
	protected void confrim(String title, String mymessage, int pin) {

		String okText = "YES";
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(mymessage);
		alertDialog.setIcon(R.drawable.accept);
		if(pin==1){
			alertDialog.setView(input);
			okText="SEND";
		}
		alertDialog.setPositiveButton(okText,new ConfirmClickListener(pin,input));
		alertDialog.setNegativeButton("NO",new CancelClickListener());
		alertDialog.show();
	}

	class CancelClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		}

	}

	class ConfirmClickListener implements DialogInterface.OnClickListener {
		private final int pin;
		private final EditText input;
		ConfirmClickListener(int pin,EditText input){
			this.pin=pin;
			this.input=input;
		}
		public void onClick(DialogInterface dialog, int which) {

			if(this.pin==1){
				Editable pin = this.input.getText();
				ServerUrl = ServerUrl + "&pin="+Uri.encode(pin.toString());
			}

            new DownloadWebpageTask().execute(ServerUrl);
			
		}

	}    
	
    /**
     * Sets formpg to "flexi" before anything else, so the eventual response is treated as a
     * payment result and not as customer info.
     */
    public void paymentSubmmit_action(View view){
    	
    	formpg="flexi";
    	boolean actadd=false;
    	boolean actcancel=false;
    	
    	EditText addbalance = findViewById(R.id.add_balance);
    	String addbal=addbalance.getText().toString();
    	
    	EditText transnotes = findViewById(R.id.trans_notes);
    	String notes=transnotes.getText().toString();
    	
        // Each radio button's checked state becomes the string YES or NO for the addval and
        // cancelval parameters.
        RadioButton addactivate = findViewById(R.id.type_add);
        actadd = addactivate.isChecked();
        String addval="NO";
        if(actadd){
        	addval="YES";
        }
        
        RadioButton cancelactivate = findViewById(R.id.type_cancel);
        actcancel = cancelactivate.isChecked();
        String cancelval="NO";
        if(actcancel){
        	cancelval="YES";
        }
        String confirmMsg="Please Enter Your Transaction PIN\n";
        // The URL is built before validation, so ServerUrl is replaced even when a check below
        // fails. No request is sent until the PIN dialog is confirmed.
        ServerUrl=domain + "/"+ app_dir +"/addpayment.php";
        ServerUrl=ServerUrl + "?user="+Uri.encode(username)+"&pass="+Uri.encode(password)+"&wallet=balance&addval="+Uri.encode(addval);
        ServerUrl=ServerUrl + "&payuserid="+Uri.encode(userid)+"&addamount="+Uri.encode(addbal)+"&cancelval="+Uri.encode(cancelval);
        ServerUrl=ServerUrl + "&notes="+Uri.encode(notes)+"&todo=Submit";
        
        // The checks run in order (network, then amount, then notes), and only the first failure
        // is shown as a toast.
        if (!isNetworkConnected()) {
			showInfo("Failed to reach server. Please check your network connection or try again later.");
		}  
        else if (addbal.isEmpty()) {
			showInfo("Please Enter Add Amount");
		}else if (notes.isEmpty()) {
			showInfo("Please Enter Transfer Notes");
		}
        else {
			confrim("Confirmation", confirmMsg, 1);
		}
        
        
	
    }
	
    /**
     * Sets formpg to "report" so the response fills the customer fields. The request is sent only
     * when a network is active.
     */
    public void viewCuscurrinfo(String userid) {

    	formpg="report";
    	ServerUrl=domain + "/"+ app_dir +"/view_cust_payment_info.php";
    	ServerUrl=ServerUrl + "?user="+Uri.encode(username)+"&pass="+Uri.encode(password)+"&cust_id="+Uri.encode(userid);
		if (isNetworkConnected()) {
			 new DownloadWebpageTask().execute(ServerUrl);
			
		} else {
			showInfo("Failed to reach server. Please check your network connection or try again later.");
		}
	}
	
	/**
	 * The string fields hold the parsed customer-info values between parsing and display. The
	 * TextView fields are looked up again on each result.
	 */
	private class DownloadWebpageTask  extends AsyncTask<String, Void, JSONObject> {

    	String custid,custstts,recrhagebal,custtype;
    	TextView userid;
    	TextView userstatus;
    	TextView rechargebals;
    	TextView custype;

		// can use UI thread here
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(PaymentActivity.this);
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
        // The worker thread passes the URL, the stored http_value and the credentials to sentLoad.
        // The returned object is handed to onPostExecute on the UI thread.
        JSONObject json = userFunction.sentLoad(urls[0],http_value,username,password);
        return json;  
    }

    @Override
    protected void onPostExecute(JSONObject json) {
    	
    	// The dialog is dismissed before any parsing, so it closes even if reading the response
    	// throws.
    	pDialog.dismiss();
    	if(formpg.equals("flexi")){
            try {
            	// Check for success tag
    	        String res = json.optString(KEY_SUCCESS, null);
    	        if (res!=null) {
                	String res2 = json.getString(KEY_SUCCESS).trim();
                	String jsonmessage = json.getString(KEY_MESSAGE).trim();
            		FrameLayout successBox = findViewById(R.id.successBox);
            		FrameLayout errorBox = findViewById(R.id.errorBox);
        			TextView successBox_txt = findViewById(R.id.successBox_txt);
        			TextView errorBox_txt = findViewById(R.id.errorBox_txt);
            		
	                // The success value is trimmed and parsed as an integer. Exactly 1 shows the
	                // message in the success box and hides the error box; any other number does
	                // the reverse.
	                if(Integer.parseInt(res2)==1){
	                	successBox_txt.setText(jsonmessage);
	                	errorBox.setVisibility(View.GONE);
            			successBox.setVisibility(View.VISIBLE);
            			
            			// Reset the add balance input box
	                	EditText transPayment_EditText = findViewById(R.id.add_balance);
	                	// After a successful payment only the amount field is cleared; the notes
	                	// keep their text.
	                	transPayment_EditText.setText("");
	                	
            			// Both keys are required here. If either is missing, getString throws a
            			// JSONException that the catch below logs, after the success box has
            			// already been shown.
            			String wallet2 = json.getString("wallet").trim();
            			String upbal = json.getString("upbal").trim();
            			
            			rechargebals = findViewById(R.id.payment_user_recharge_balance);
            			rechargebals.setText(upbal);
            			
            			

                    }else{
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

    	}else{    	
	        super.onPostExecute(json);
	        try {  
				// A missing key throws at that line and skips the remaining reads. The affected
				// fields keep null or the values from an earlier run, and the views below are set
				// anyway.
				custid = json.getString("cust_name").trim();
				custstts = json.getString("cust_status").trim();
				recrhagebal = json.getString("recharge_balance").trim();
				custtype = json.getString("cust_type").trim();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
    		
    		userid = findViewById(R.id.payment_username);
    		userid.setText(custid);
    		
    		custype = findViewById(R.id.payment_usertype);
    		custype.setText(custtype);    		
    		
    		userstatus = findViewById(R.id.payment_userstatus);
    		userstatus.setText(custstts); 
    		
    		rechargebals = findViewById(R.id.payment_user_recharge_balance);
    		rechargebals.setText(recrhagebal);


    	}
    }
    
    }
    

    
    /**
     * Relabels the heading and the submit button for adding or cancelling balance. Only a click
     * that leaves the button checked changes anything.
     */
    public void radiobuttonClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.type_add:
            	if (checked){
            		TextView textView = findViewById(R.id.adding_balance);
            		textView.setText("Adding Balance");
            		TextView buttonView = findViewById(R.id.addbalancebutton);
            		buttonView.setText("ADD BALANCE");
            	}
                break;
            case R.id.type_cancel:
            	if (checked){
            		TextView textView = findViewById(R.id.adding_balance);
            		textView.setText("Cancel Balance");
            		TextView buttonView = findViewById(R.id.addbalancebutton);
            		buttonView.setText("CANCEL BALANCE");
            	} 
                break;
        }
    }
  
    
    protected void showInfo(String textInfo) {
    	Toast.makeText(getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
	}
    

    
	/**
	 * Check if the connection on Android is available
	 */
	private boolean isNetworkConnected() {
		// Any non-null active network counts as connected. Whether the server itself can be
		// reached is not tested here.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return true;
		}
	}  
    
}
