/*
 * Shows the cards available for one module. It reads login and module values from the launching
 * intent, builds a query URL for card_modules.php, and fetches it on a background task when a
 * network is reported. The task shows a blocking progress dialog. It then reads parallel JSON
 * arrays keyed by field name, builds one CardItem per index into arrayObject, and hands the list
 * to a CardAdapter on the RecyclerView. The action-bar search box filters through that adapter, so
 * filtering does nothing until the first response has been processed.
 */
package com.dalvavia.call2zconn;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cardlist extends AppCompatActivity {
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Filled once in onCreate from the intent extras; viewCards and the task read them later, so
     * they must be set before viewCards runs.
     */
    public String username, password, domain, app_dir, ServerUrl, motitle, moconcode, moid, moimageurl, http_value;
    CardAdapter adapters = null;
    /**
     * Shared between the task, which clears and refills it on each response, and the adapter,
     * which is handed this same list.
     */
    ArrayList<CardItem> arrayObject = new ArrayList<CardItem>();
    private RecyclerView myListviews;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardlist);
        // The launching code must supply every key read below; module_title is upper-cased
        // straight away for the action-bar title.
        Bundle sData = getIntent().getExtras();
        username = sData.getString("username");
        password = sData.getString("password");
        domain = sData.getString("domain");
        app_dir = sData.getString("app_dir");
        http_value = sData.getString("http_value");
        moimageurl = sData.getString("module_image_url");
        moid = sData.getString("module_id");
        motitle = sData.getString("module_title");
        moconcode = sData.getString("module_op_con");
        getSupportActionBar().setTitle(motitle.toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewCards();
        Button button = findViewById(R.id.increase);
        Button button1 = findViewById(R.id.decrease);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void viewCards() {
        // domain carries no scheme here, while image URLs below prefix http_value; for example
        // domain "example.com" and app_dir "api" give "example.com/api/card_modules.php".
        ServerUrl = domain + "/" + app_dir+"/card_modules.php";
        // Uri.encode percent-encodes each value, so a password containing "&" or spaces stays a
        // single parameter; module_op_con goes out as card_country and module_id as card_operator.
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&card_country=" + Uri.encode(moconcode) + "&card_operator=" + Uri.encode(moid);
        if (!isNetworkConnected()) {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        } else {
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tool_search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint("Type here to Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter only exists once the card list has loaded
                if (adapters != null) {
                    adapters.getFilter().filter(s);
                }
                return false;
            }
        });
        return true;
    }

    /**
     * True whenever any active network exists; it does not check that the server itself can be
     * reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null);
    }

    protected void showInfo(String textInfo) {
        Toast.makeText(getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the card request off the UI thread: onPreExecute and onPostExecute run on the main
     * thread and doInBackground on a worker.
     */
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it; it cannot be cancelled,
            // so the user waits for the response.
            pDialog = new ProgressDialog(Cardlist.this);
            pDialog.setTitle("Searching...");
            pDialog.setMessage("Please wait for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            UserFunctions userFunction = new UserFunctions();
            // The scheme and credentials are passed again alongside the URL, which already holds
            // the encoded user and pass.
            JSONObject json = userFunction.chgRwallet(urls[0], http_value, username, password);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            super.onPostExecute(json);
            String response = json.toString();
            String cardstimgurl;
            // Clearing first means a repeated load replaces the list instead of appending to it.
            arrayObject.clear();
            try {
                JSONObject ob = new JSONObject(response);
                // The response holds parallel arrays where index i of each belongs to the same
                // card; if any of these keys is missing, the outer catch skips the whole list.
                JSONArray jarray = ob.getJSONArray("card_name");
                JSONArray jarrayi = ob.getJSONArray("card_id");
                JSONArray jarrayim = ob.getJSONArray("card_image");
                JSONArray jarraycr = ob.getJSONArray("curr_name");
                JSONArray jarrayop = ob.getJSONArray("card_operator");
                JSONArray jarraycs = ob.getJSONArray("card_status");
                JSONArray jarraydc = ob.getJSONArray("card_discount");
                JSONArray jarractg = ob.getJSONArray("card_charge");
                JSONArray jarraydt = ob.getJSONArray("card_details");
                JSONArray jarraydty = ob.getJSONArray("discount_type");
                JSONArray jarrayam = ob.getJSONArray("card_amount");
                // The count comes from card_id; if another array is shorter, getString(i) throws
                // for that index and the inner catch skips only that card.
                int lenth = jarrayi.length();
                for (int i = 0; i < lenth; i++) {
                    try {
                        cardstimgurl = http_value+"://" + domain + "/billings/" + jarrayim.getString(i).trim();
                        // The raw image name is passed as well as the full URL built from it.
                        arrayObject.add(new CardItem(jarray.getString(i), jarrayi.getString(i), jarraycs.getString(i), jarraycr.getString(i), jarraydc.getString(i), jarractg.getString(i), jarraydty.getString(i), jarraydt.getString(i), jarrayim.getString(i), cardstimgurl, jarrayop.getString(i), jarrayam.getString(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    myListviews = findViewById(R.id.cardView);
                    myListviews.setHasFixedSize(true);
                    myListviews.setLayoutManager(new LinearLayoutManager(Cardlist.this));
                    // The adapter gets lenth, the count of card_id entries, together with the list
                    // and the connection values; the search listener filters through this field.
                    adapters = new CardAdapter(Cardlist.this, arrayObject, lenth, domain, username, password, app_dir, http_value);
                    myListviews.setAdapter(adapters);
                    adapters.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
