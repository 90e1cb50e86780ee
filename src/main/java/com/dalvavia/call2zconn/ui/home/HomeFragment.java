/*
 * Reads session and configuration strings from the "visualConfig" shared preferences and shows a
 * grid of service modules only when both service_per and userstatus parse to 1. The module list is
 * fetched on an AsyncTask, and its parallel JSON arrays feed a HomeViewModel adapter. After the
 * module response is handled and ads_per parses to 1, a second task fetches ads and inflates
 * clickable images into a gallery. The inner tasks read the fragment's fields, and ServerUrl is
 * rewritten before each request, so the ads request always follows the module request.
 */
package com.dalvavia.call2zconn.ui.home;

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
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dalvavia.call2zconn.MainActivity;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{

    public static final String PREFS_NAME = "visualConfig";
    /**
     * JSON keys of the parallel arrays in the module response; index i of each array describes the
     * same module.
     */
    private static String KEY_MODULES_ID = "module_id";
    private static String KEY_MODULES_OPICON = "module_opicon";
    private static String KEY_MODULES_OPCODE = "module_opcode";
    private static String KEY_MODULES_PREFIX = "module_prefix";
    private static String KEY_MODULES_TITLE = "module_title";
    private static String KEY_MODULES_TYPE = "module_type";
    public int modulenght = 0;
    public GridView servicemodules;

    public String userfullname;
    public String username;
    public String reseller1;
    public String reseller2;
    public String reseller3;
    public String brandname;
    public String domain;
    public String password;
    public String usertexttype;
    public String userstatus;
    public String ServerUrl;
    public String usertype;
    public String userwallet;
    public String admin;
    public String app_dir;
    public HorizontalScrollView adsbox;
    public String adsurl;
    public String adsper;
    public String serviceper;
    public String http_value;
    /**
     * Fields filled in onCreateView from preferences; the background tasks read them later.
     */
    private boolean lvBusy = false;

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        SharedPreferences sData = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        brandname = sData.getString("brandname", null);
        usertype = sData.getString("usertype", null);
        userstatus = sData.getString("userstatus", null);
        userwallet = sData.getString("wallet", null);
        app_dir = sData.getString("app_dir", null);
        userfullname = sData.getString("userfullname", null);
        reseller1 = sData.getString("reseller1", null);
        reseller2 = sData.getString("reseller2", null);
        reseller3 = sData.getString("reseller3", null);
        admin = sData.getString("admin", null);
        usertexttype = sData.getString("usertexttype", null);
        adsurl = sData.getString("ads_link", null);
        adsper=sData.getString("ads_per", null);
        serviceper=sData.getString("service_per", null);
        // serviceper, userstatus and adsper must hold integer text, because a missing preference
        // gives null and parseInt then throws NumberFormatException.
        http_value =sData.getString("http_value", null);

        //servicemodules
        servicemodules = root.findViewById(R.id.recycler_view);
        // Both the grid and the ad box start hidden and become visible only when their own
        // permission check passes.
        servicemodules.setVisibility(View.GONE);
        // ads
        adsbox = root.findViewById(R.id.scrollPartition);
        adsbox.setVisibility(View.GONE);
        if(Integer.parseInt(serviceper) == 1 && Integer.parseInt(userstatus) == 1) {
            servicemodules.setVisibility(View.VISIBLE);
            viewServicemodules();
        }else{
            showInfo("Service Permission Or Account Status is disabled: "+serviceper+" and "+userstatus);
        }

        //  view ads bottom modules
        if(Integer.parseInt(adsper) == 0){
            // no ads: drop the bottom margin of the module box
            LinearLayout modulebox = root.findViewById(R.id.modulebox);
            // The margin is changed on the params object the box already holds.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) modulebox.getLayoutParams();
            mlp.bottomMargin = 0;
        }

        ((MainActivity)getActivity()).viewCuscurrNotice();
        // Called after setup on the host activity, which must be a MainActivity or the cast throws
        // ClassCastException.
        return root;
    }


    public void  viewServicemodules(){
        showInfo("Service modules checking");
        // The URL carries no scheme, because UserFunctions prepends http_value and "://". With
        // domain "d" and app_dir "a", user "a b" becomes
        // "d/a/service_modules.php?user=a%20b&pass=...".
        this.ServerUrl = domain+"/"+app_dir+"/service_modules.php";
        this.ServerUrl=this.ServerUrl+"?user="+Uri.encode(username)+"&pass="+Uri.encode(password);
        if(!isNetworkConnected()){
            showInfo("Failed to reach server. Please check your network connection or try again later.");
            return;
        }else{
            new DownloadImageTask().execute(this.ServerUrl);
        }
    }
    // add length
    public void addmodulelentgt(int lengh){
        // Copies the count found by DownloadImageTask into the fragment's own modulenght field,
        // which the task's field of the same name hides.
        this.modulenght = lengh;
    }

    public void viewAdsserives(){
        // ads manager config
        this.ServerUrl = adsurl+"/client/ads_views.php";
        // The domain is sent as the token, so the ad server sees which host the app uses.
        this.ServerUrl=this.ServerUrl+"?token="+Uri.encode(domain);
        if(!isNetworkConnected()){
            showInfo("Failed to reach server. Please check your network connection or try again later.");
            return;
        }else{
            new DownloadAdsTask().execute(this.ServerUrl);
        }

    }

    protected void  showInfo(String textInfo){
        int duration = Toast.LENGTH_LONG;
        // Uses the application context, but getActivity must still be non-null, so this only works
        // while the fragment is attached.
        Context context = getActivity().getApplicationContext();
        Toast myToast = Toast.makeText(context, textInfo, duration);
        myToast.show();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that an active network exists, not that the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }

    // load the ads gallery
    private class DownloadAdsTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Count of entries in ads_id, which sets how many ad views are inflated.
         */
        private int adsidlength;
        @Override
        protected JSONObject doInBackground(String... urls) {

            // get  parameters
            UserFunctions userFunction = new UserFunctions();
            // Runs off the main thread and reuses chgRwallet, so besides the URL query the request
            // also carries the rwallet tag, the username as email and admin.
            JSONObject json = userFunction.chgRwallet(urls[0], http_value, username, admin);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonparse) {
            super.onPostExecute(jsonparse);
            // Stops if the fragment's view is gone by the time the response arrives.
            if (getView() == null) return;
            String response = jsonparse.toString();
            // check information
            try {
                JSONObject ob = new JSONObject(response);
                JSONArray adsid = ob.getJSONArray("ads_id");
                JSONArray adsimage = ob.getJSONArray("ads_image");
                // The three arrays are read as parallel lists. If ads_image or ads_link is shorter
                // than ads_id, getString throws, the outer catch ends the loop, and the views
                // added before that remain.
                JSONArray adslink = ob.getJSONArray("ads_link");

                adsidlength = adsid.length();
                // ads_view

                LinearLayout gallery = getActivity().findViewById(R.id.lytPartition);
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                for(int i=0; i < adsidlength; i++){
                    // Inflated with attachToRoot false so that the view can be added to the
                    // gallery explicitly below.
                    View view = inflater.inflate(R.layout.ads_view, gallery, false);
                    String ads_image = adsimage.getString(i);
                    final String ads_link = adslink.getString(i);
                    ImageView imageView = view.findViewById(R.id.ads_image);
                    // The loading drawable shows until Glide replaces it with the downloaded
                    // image.
                    imageView.setImageResource(R.drawable.loading);

                    String imgUrl = http_value+"://"+adsurl+"/client/images/"+ads_image;
                    Glide.with(getActivity())
                            .load(imgUrl)
                            .into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // ads_link is final per iteration, so each image opens its own link in
                            // a browser or a matching app.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads_link)));
                        }
                    });

                    gallery.addView(view);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }




    // load the service modules grid
    private class DownloadImageTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Local count that hides the fragment field; it is passed back through addmodulelentgt
         * once the grid is built.
         */
        private int modulenght;
        @Override
        protected JSONObject doInBackground(String... urls) {

            // get  parameters
            UserFunctions userFunction = new UserFunctions();
            // Uses the module URL from viewServicemodules through the same chgRwallet request as
            // the ads task.
            JSONObject json = userFunction.chgRwallet(urls[0], http_value, username, admin);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonparse) {
            super.onPostExecute(jsonparse);
            if (getView() == null) return;
            String response = jsonparse.toString();
            // check information
            try {
                JSONObject ob = new JSONObject(response);
                JSONArray moduleid = ob.getJSONArray(KEY_MODULES_ID);
                JSONArray moduleopicon = ob.getJSONArray(KEY_MODULES_OPICON);
                JSONArray moduleopcode = ob.getJSONArray(KEY_MODULES_OPCODE);
                JSONArray moduleprfix = ob.getJSONArray(KEY_MODULES_PREFIX);
                JSONArray moduletitle = ob.getJSONArray(KEY_MODULES_TITLE);
                // The type array is read but not stored, so a response without module_type throws
                // here and no grid is built.
                ob.getJSONArray(KEY_MODULES_TYPE);

                // get length onject
                modulenght = moduleid.length();
                // One slot per module id, so each array has the length of module_id.
                final String[] moconopcode = new String[modulenght];
                String[] moopcode = new String[modulenght];
                String[] moimageurl = new String[modulenght];
                String[] moimage = new String[modulenght];
                String[] moid = new String[modulenght];
                String[] motitle = new String[modulenght];

                for(int i=0; i < modulenght; i++ ){
                    // If one index fails, the slots not yet filled for that index stay null and
                    // the loop goes on with the next index.
                    try {
                        moid[i] = moduleid.getString(i).trim();
                        moimage[i] = moduleopicon.getString(i).trim();
                        motitle[i] = moduletitle.getString(i).trim();
                        moopcode[i] = moduleopcode.getString(i).trim();
                        moimageurl[i] = http_value+"://"+domain+"/billings/"+moduleopicon.getString(i).trim();
                        moconopcode[i] = moduleprfix.getString(i).trim();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Arguments go in the order titles, ids, icon names, icon URLs and prefixes; the
                // adapter stores the prefixes as opcountry and sends them on as module_op_con.
                HomeViewModel custmgrid = new HomeViewModel(getActivity(), motitle,moid,moimage, moimageurl, moconopcode,username, password, domain, admin, app_dir, http_value);
                servicemodules.setAdapter(custmgrid);
                addmodulelentgt(modulenght);

            } catch (JSONException e) {
                e.printStackTrace();
            }



            // Runs even when parsing failed above, so the ad box is shown whenever ads_per is 1
            // and this task has finished.
            if(Integer.parseInt(adsper) == 1){
                adsbox.setVisibility(View.VISIBLE);
                viewAdsserives();
            }
        }
    }

}
