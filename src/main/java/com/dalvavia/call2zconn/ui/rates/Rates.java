/*
 * Loads the rate card list for the logged-in user and shows it in a RecyclerView. onCreateView
 * reads the saved settings from "visualConfig". Only for user types 1 through 4 does it build a
 * rate_modules.php URL with the encoded credentials and start an AsyncTask behind a progress
 * dialog. The background step calls UserFunctions.chgRwallet. onPostExecute reads a reply of
 * parallel JSON arrays, one per field, turns index i of each into a RateCardIteam, and hands the
 * list to RatesViewModel, which serves as the RecyclerView adapter.
 */
package com.dalvavia.call2zconn.ui.rates;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rates extends Fragment {
    
public static final String PREFS_NAME = "visualConfig";
    
    private RecyclerView myListviews;
   
    public String app_dir;
    public String domain;
    public String username;
    public String password;
    public String http_value;
    public String userType;
    
    public String ServerUrl;
    private ProgressDialog pDialog;
    
    /**
     * Despite its type name this is the RecyclerView adapter; a new one is created each time
     * results are processed.
     */
    RatesViewModel adapters=null;
    /**
     * Cleared at the start of each onPostExecute so a repeated load does not duplicate cards.
     */
    ArrayList<RateCardIteam> arrayObject = new ArrayList<>();

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
     
        
        View root = inflater.inflate(R.layout.rates_fragment, container, false);
        
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		username = sData.getString("username", null);        
		password = sData.getString("password", null);
		domain = sData.getString("domain", null);
		app_dir = sData.getString("app_dir", null);
		http_value = sData.getString("http_value", null);
		
		// Read under the lower-case key "usertype" and stored as text, then parsed below.
		userType = sData.getString("usertype", null);	
		
		int usr_type = Integer.parseInt(userType);
		// Only types 1, 2, 3 and 4 load rates; "0" or "5" send no request and leave the list
		// empty.
		if(usr_type >0 && usr_type < 5){
		    viewRates();
		}
                
        return root;
    }
    
    public void viewRates(){

            // Example: domain "example.com" and app_dir "app" give
            // "example.com/app/rate_modules.php?user=...&pass=..."; the protocol goes separately
            // as http_value.
            ServerUrl = domain + "/" + app_dir + "/rate_modules.php";
            ServerUrl = ServerUrl+"?user="+ Uri.encode(username) + "&pass=" + Uri.encode(password) ;
                     
            if(isNetworkConnected() == true) {
                 new DownloadWebpageTask().execute(ServerUrl);
             }else{
                  showInfo("Failed to reach server. Please check your network connection or try again later.");
              }
   
    }


    protected void showInfo(String textInfo) {
            Toast.makeText(getActivity().getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    private boolean isNetworkConnected() {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo() != null;
    }
     private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
          @Override
            protected void onPreExecute() {
                super.onPreExecute();
                
                // Not cancelable by the user, so it stays until onPostExecute dismisses it.
                pDialog = new ProgressDialog(getContext());
                pDialog.setTitle("Getting Cards...");
                pDialog.setMessage("Please wait for a while.");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
          }
          
         @Override
            protected JSONObject doInBackground(String... urls) {
                UserFunctions userFunction = new UserFunctions();
                // Runs off the main thread with the rates URL plus the protocol and credentials
                // from the fields; the result goes to onPostExecute on the main thread.
                JSONObject json = userFunction.chgRwallet(urls[0],http_value,username,password);
                return json;
            }
          
            @Override
            protected void onPostExecute(JSONObject json) {
                pDialog.dismiss();
                
                super.onPostExecute(json);
                // The dialog is already dismissed, so returning here only skips filling a view
                // that no longer exists.
                if (getView() == null) return;
                String response = json.toString();
                arrayObject.clear();
		    try {
		    	JSONObject ob = new JSONObject(response);
		    	
		    	JSONArray cardName = ob.getJSONArray("card_name");   	
			JSONArray cardId = ob.getJSONArray("card_id"); 
			JSONArray cardImage = ob.getJSONArray("card_image");
			JSONArray currName = ob.getJSONArray("curr_name");
			JSONArray cardOperator = ob.getJSONArray("card_operator");			
			JSONArray cardStatus = ob.getJSONArray("card_status"); 
			JSONArray cardDiscount = ob.getJSONArray("card_discount");
			JSONArray cardCharge = ob.getJSONArray("card_charge"); 
			JSONArray cardDetails = ob.getJSONArray("card_details");
			JSONArray discountType = ob.getJSONArray("discount_type");
			JSONArray cardAmount = ob.getJSONArray("card_amount");
			// The reseller amount comes from the "cust_card_rate" key.
			JSONArray cardResellerAmount = ob.getJSONArray("cust_card_rate");
			
			JSONArray rate_id = ob.getJSONArray("rate_id");

			// cardId's length sets the row count; if another array is shorter, getString throws
			// JSONException for that index and the inner catch skips that row only.
			for (int i = 0; i < cardId.length(); i++) {
				try {
				String cardimgurl = http_value+"://"+domain+"/billings/"+cardImage.getString(i).trim();	
				arrayObject.add(new RateCardIteam(cardName.getString(i),cardId.getString(i),cardStatus.getString(i),currName.getString(i),cardDiscount.getString(i),cardCharge.getString(i),discountType.getString(i),cardDetails.getString(i),cardImage.getString(i),cardimgurl,cardOperator.getString(i),cardAmount.getString(i),cardResellerAmount.getString(i),rate_id.getString(i)));
				}catch (JSONException e) {
			        e.printStackTrace();
			    }

			    	// This block sits inside the loop, so it runs once per row, and each pass sets
			    	// a new adapter over the same arrayObject list; with an empty cardId array no
			    	// adapter is set.
			    	myListviews = getActivity().findViewById(R.id.rateView);
				myListviews.setHasFixedSize(true);
				//specify a linearlayoutmanager as layout manager
				myListviews.setLayoutManager(new LinearLayoutManager(getContext()));
				adapters = new RatesViewModel(getActivity(),arrayObject,domain,username,password,app_dir,http_value);
				myListviews.setAdapter(adapters);
				adapters.notifyDataSetChanged();
			    
			};
		} catch (JSONException e) {
			        e.printStackTrace();
			    }
               
            }
    }
    
}
