/*
 * Shows the logout screen and, as soon as the view model's message reaches it, sends a logout
 * request built from the saved server and login settings in the "visualConfig" preferences. The
 * request runs in an AsyncTask behind a progress dialog. The fragment's public fields carry the
 * settings from the main thread to the background call. When the server answers with a success
 * value of 1, the saved username and password are cleared. The login screen is then started with
 * action "logout" and this activity finishes.
 */
package com.dalvavia.call2zconn.ui.logout;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalvavia.call2zconn.LoginPage;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutFragment extends Fragment {
/**
 * Preferences file holding the saved login and server settings; Rates reads the same name.
 */
public static final String PREFS_NAME = "visualConfig";
    
    /**
     * Filled from preferences in onChanged and again in logOutProcess; DownloadWebpageTask reads
     * http_value, username and password from these fields on its background thread.
     */
    public String app_dir;
    public String domain;
    public String username;
    public String password;
    public String http_value;

private static String KEY_SUCCESS = "success";

/**
 * Set to "logout" before the task starts; onPostExecute only handles the reply while it still
 * equals "logout".
 */
public String pg;
public String admin;
public String ServerUrl;
private ProgressDialog pDialog;

    private LogoutViewModel logoutViewModel;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        logoutViewModel =
                ViewModelProviders.of(this).get(LogoutViewModel.class);
        View root = inflater.inflate(R.layout.fragment_logout, container, false);
        final TextView textView = root.findViewById(R.id.text_logout);

        // The observer gets the view model's text once the view is active, and the view model sets
        // that text in its constructor, so the logout request goes out as soon as the screen
        // shows.
        logoutViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
			SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			username = sData.getString("username", null);        
			password = sData.getString("password", null);
            		admin = sData.getString("admin", null);
			domain = sData.getString("domain", null);
			app_dir = sData.getString("app_dir", null);
			http_value = sData.getString("http_value", null);
			
                	textView.setText(s);
                	logOutProcess(username, password, domain, app_dir, http_value);
                }
            });
        return root;
    }

public void logOutProcess(String username_get,String password_get,String domain_get,String app_dir_get,String http_value_get ){        
    username = username_get;
    password = password_get;
    domain = domain_get;
    app_dir = app_dir_get;
    http_value = http_value_get;
    pg = "logout";
    // Example: domain "example.com" and app_dir "app" give "example.com/app/logout.php"; the
    // protocol is not part of this string and goes separately as http_value to
    // UserFunctions.logOut.
    ServerUrl = domain + "/" + app_dir + "/logout.php";
    // Uri.encode percent-escapes the credentials so characters such as & or a space cannot break
    // the query; "a b" becomes "a%20b".
    ServerUrl = ServerUrl+"?user="+ Uri.encode(username) + "&pass=" + Uri.encode(password) ;
      // Only checks that some network is active, not that the server answers.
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

        // getActiveNetworkInfo returns null when no default network is active.
        return cm.getActiveNetworkInfo() != null;
    }
     private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
      @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Neither the back key nor a touch outside closes the dialog, so it stays until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setTitle("Disconnecting from Server...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
      }
      
     @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction = new UserFunctions();
            // Runs off the main thread with the full URL plus the protocol and credentials from
            // the fragment's fields.
            JSONObject json = userFunction.logOut(urls[0],http_value,username,password);
	    return json;
        }
      
        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before the view check so the dialog closes even when the fragment's view
            // is gone.
            pDialog.dismiss();
            // If the view was destroyed while the request ran, the reply is dropped and no
            // navigation happens.
            if (getView() == null) return;
            if(pg.equals("logout")) {
                try {
                    if (json.getString(KEY_SUCCESS) != null) {
                       
                        String res = json.getString(KEY_SUCCESS).trim();
                     
                        // Only a trimmed value that parses to 1 counts as success; any other
                        // number leaves the saved settings and the screen as they are.
                        if(Integer.parseInt(res) == 1){
                            // Only username and password are blanked; domain, app_dir, http_value
                            // and the other settings stay in the file.
                            SharedPreferences.Editor pData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                                pData.putString("username", null);
                                pData.putString("password", null);
                                pData.apply();

                                Intent intent = new Intent(getActivity(), LoginPage.class);
                                intent.putExtra("action", "logout");
                                startActivity(intent);
        		              // Called after startActivity so the slide animations apply to this
        		              // switch; finish then removes this activity from the back stack.
        		              getActivity().overridePendingTransition( R.anim.slide_in,R.anim.slide_out);
                                getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
}
}
