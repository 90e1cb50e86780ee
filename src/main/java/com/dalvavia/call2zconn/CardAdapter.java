/*
 * Shows purchasable cards in a RecyclerView list, lets the user pick a quantity from 1 to 9, and
 * places an order over HTTP after a PIN prompt. onBindViewHolder builds the order URL in the
 * shared ServerUrl field, confirm shows the PIN dialog, ConfirmClickListener appends the PIN, and
 * DownloadWebpageTask sends the request in the background. On a success reply the order details go
 * into the "visualConfig" preferences and CardDetails is started; on a failure reply an alert
 * shows the server message. A Filter narrows the shown list by card name against a copy taken at
 * construction.
 */
package com.dalvavia.call2zconn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the Filterable source for a search box, so the visible list can shrink and grow
 * while the full set stays in cardListfull.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.myViewHolder> implements Filterable
{

    /**
     * The same list object the caller passed in, not a copy, so filtering clears and refills the
     * caller's list as well.
     */
    private List<CardItem> cardList;
    /**
     * Copy taken once in the constructor; every filter pass searches this, so items added to the
     * caller's list later are never found by a search.
     */
    private List<CardItem> cardListfull;
    private Context mContext;
    int len;
    public String domain;
    public String username;
    public String password;
    public String app_dir;
    public String http_value;
    /**
     * Shared order URL: set on an order click, reassigned in confirm, extended with the PIN on
     * YES, then sent and finally saved to preferences.
     */
    public String ServerUrl;

    /**
     * Created in onPreExecute and dismissed in onPostExecute of the order task.
     */
    private ProgressDialog pDialog;
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Holds the id of the card whose buy area was last opened, or null after it was closed.
     */
    private String buyareaVisiblity = null;

    /**
     * The len argument is not kept; len is taken from the list size instead.
     */
    public CardAdapter (Context mContext, List <CardItem> cardsList, int len, String doma,String userna , String passw,String app_d,String http_val){
        this.mContext = mContext;
        this.cardList = cardsList;
        this.cardListfull = new ArrayList<>(cardsList);
        this.len=cardsList.size();
        this.domain= doma;
        this.username= userna;
        this.password= passw;
        this.app_dir= app_d;
        this.http_value= http_val;

    }

    @Override
    public CardAdapter.myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(mContext).inflate(R.layout.card_modules,parent,false);

        return new myViewHolder(row);
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {

        final CardItem curretItem = cardList.get(position);
        holder.card_name.setText(curretItem.getCard_name());
        holder.curr_name.setText(curretItem.getCurr_name());
        holder.card_amount.setText(curretItem.getCard_amount());
        holder.card_discount.setText(curretItem.getCard_discount());

        // Exact string match: only "0.00" hides the discount box, so "0" or "0.0" would still show
        // it.
        if (curretItem.getCard_discount().equals("0.00"))
        {
            holder.discount_box.setVisibility(View.GONE);
        }
        else
        {
            holder.discount_box.setVisibility(View.VISIBLE);
        }
        // A discount type of "0" is shown as blank text rather than the digit.
        if (curretItem.getDiscount_type().equals("0"))
        {
            holder.discount_type.setText("");
        }else{
            holder.discount_type.setText(curretItem.getDiscount_type());
        }
        holder.card_details.setText(curretItem.getCard_details());
        // Glide loads the card image from its URL into the row asynchronously.
        Glide.with(mContext).load(curretItem.getCard_image_url()).into(holder.card_image);
        holder.card_order_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String confirmMsg = "";
                // Casts the context to Activity, so the adapter must be built with an Activity
                // context or this click throws ClassCastException.
                UserLocationTracker userLocationTracker = new UserLocationTracker(mContext, (Activity) mContext);
                String locationUser = userLocationTracker.retrunLocation();
                String cardOrquan = holder.card_quan.getText().toString();
                // Cost is unit amount times quantity, e.g. amount "2.50" and quantity "3" give
                // 7.5, shown as "7.5" in the message.
                Float cardcost = Float.parseFloat(curretItem.getCard_amount()) * Integer.parseInt(cardOrquan);
                ServerUrl = domain +"/" +app_dir + "/flexiload.php";
                // Credentials, card id and amount are URL-encoded; the quantity and the location
                // string are appended as they are.
                ServerUrl += "?user=" + Uri.encode(username) + "&pass=" + Uri.encode(password) + "&number=" + Uri.encode(curretItem.getCard_id()) + "&amount=" + Uri.encode(curretItem.getCard_amount()) + "&quan=" + cardOrquan + "&locationUser=" + locationUser;
                confirmMsg = "Are you sure to purchase this for " + cardcost.toString() + " " + curretItem.getCurr_name() + "? If yes Please Enter Your Pin Number";
                // Only checks that some active network exists; no request is made before the
                // dialog.
                if (!isNetworkConnected()) {
                    showInfo("Failed to reach server. Plea.phpse check your network connection or try again later.");
                } else {
                    confirm(ServerUrl, curretItem.getCard_name(), confirmMsg, 1);
                }
            }
        });

        holder.card_increase_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: quantity 9 becomes 10, is clamped back to 9 and a toast explains the
                // limit.
                int qan = Integer.parseInt(holder.card_quan.getText().toString());
                qan = (qan + 1);
                if (qan > 9) {
                    qan = 9;
                    showInfo("You Cannot Purchase more then 9 items");
                }
                holder.card_quan.setText(""+qan);
            }
        });

        holder.card_decrease_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: quantity 1 becomes 0, is clamped back to 1 with a toast, so the field
                // stays between 1 and 9.
                int qan = Integer.parseInt(holder.card_quan.getText().toString())-1;
                if (qan < 1) {
                    qan = 1;
                    showInfo("You Cannot Purchase less then 1 items");
                }
                holder.card_quan.setText(""+qan);
            }
        });
        // Reset on every bind so a rebound row always starts with its buy controls collapsed.
        holder.buyButtonarea.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Tapping the row toggles the buy area open or closed.
                if(holder.buyButtonarea.getVisibility()!=View.VISIBLE){
                    buyareaVisiblity = curretItem.getCard_id();
                    holder.buyButtonarea.setVisibility(View.VISIBLE);
                }else{
                    buyareaVisiblity = null;
                    holder.buyButtonarea.setVisibility(View.GONE);
                }


            }
        });


    }

    @Override
    public int getItemCount() {

        return cardList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever filtering reorders the list.
        return  position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    /**
     * pin of 1 asks ConfirmClickListener to add the typed PIN to the URL; the order click is the
     * only caller and passes 1.
     */
    protected void confirm(String serverUrl,String title, String mymessage,int pin){
        ServerUrl=serverUrl;
        final EditText input = new EditText(mContext);
        // Masks the PIN both through the input type and the transformation method.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.Theme_Sphinx_Dialog_Alert);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);

        alertDialog.setTitle(title);
        alertDialog.setMessage(mymessage);
        alertDialog.setIcon(R.drawable.accept);
        alertDialog.setView(input);
        alertDialog.setPositiveButton("YES", new ConfirmClickListener(pin,input));
        alertDialog.setNegativeButton("NO", new CancelClickListener());

        alertDialog.show();
    }

    /**
     * Runs on YES: optionally appends the PIN, then starts the order request with the finished
     * URL.
     */
    class ConfirmClickListener implements DialogInterface.OnClickListener {
        private final int pin;
        private final EditText input;
        ConfirmClickListener(int pin,EditText input) {
            this.pin=pin;
            this.input=input;
        }

        public void onClick(DialogInterface dialog, int which) {
            if(pin==1) {
                Editable pin = input.getText();
                // Appends to the shared ServerUrl, so confirm must have set it to the base order
                // URL first.
                ServerUrl += "&pincode=" + Uri.encode(pin.toString());
            }
            new DownloadWebpageTask().execute(ServerUrl);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            // NO just cancels the dialog; no request is sent.
            dialog.cancel();
        }
    }

    @Override
    public Filter getFilter()
    {
        return cardFiler;
    }


    /**
     * Matching is a case-insensitive substring test on the card name; an empty or null query
     * restores every item.
     */
    private Filter cardFiler = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<CardItem> filteredList = new ArrayList<>();
            if(constraint == null || constraint.length()==0) {
                filteredList.addAll(cardListfull);
            }
            else {
                // Example: query "  Gift " becomes "gift", so a card named "Google Gift" is kept.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(CardItem item: cardListfull){
                    if(item.getCard_name().toLowerCase().contains(filterPattern))
                    {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values =filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills cardList in place, then redraws every row.
            cardList.clear();
            cardList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Caches the row's views once so binding does not repeat findViewById.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {

        TextView card_name, card_id, card_details, curr_name, card_amount, card_discount, discount_type, card_quan;
        Button card_order_button, card_increase_button, card_decrease_button;
        ImageView card_image;
        LinearLayout buyButtonarea;
        LinearLayout discount_box;

        public myViewHolder(View row){
            super(row);
            card_name = row.findViewById(R.id.card_name);
            card_details = row.findViewById(R.id.card_details);
            curr_name = row.findViewById(R.id.curr_name);
            card_amount = row.findViewById(R.id.card_amount);
            card_discount = row.findViewById(R.id.card_discount);
            discount_type = row.findViewById(R.id.discount_type);
            card_image = row.findViewById(R.id.card_image);
            card_quan = row.findViewById(R.id.card_order_quantity);
            card_order_button = row.findViewById(R.id.orderButton);
            card_increase_button = row.findViewById(R.id.increase);
            card_decrease_button = row.findViewById(R.id.decrease);
            buyButtonarea = row.findViewById(R.id.buyButton);
            discount_box = row.findViewById(R.id.discount_layout);

        }
    }


    /**
     * Generic one-button alert used for server error messages.
     */
    protected void alertbox(String title, String mymessage) {
        new AlertDialog.Builder(mContext)
                .setMessage(mymessage)
                .setTitle(title)
                .setNeutralButton("OK",
                        new OkClickListener())
                .show();
    }

    class OkClickListener implements DialogInterface.OnClickListener {
        OkClickListener() {
        }

        /**
         * No action needed: AlertDialog dismisses itself when a button is pressed.
         */
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    protected void showInfo(String textInfo) {
        // Uses the application context so the toast does not depend on the list's context.
        Toast toast = Toast.makeText(mContext.getApplicationContext(), textInfo, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sends the order request off the UI thread and handles the JSON reply on the UI thread.
     */
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user must wait until the reply arrives and onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setTitle("Order Processing:");
            pDialog.setMessage("Please wait for a while...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

        }

        protected JSONObject doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            UserFunctions userFunction = new UserFunctions();
            // The JSON reply is returned and handed to onPostExecute.
            JSONObject json = userFunction.chgRwallet(urls[0], http_value, username, password);
            return json;
        }

        // onPostExecute displays the results of the AsyncTask.
        protected void onPostExecute(JSONObject json) {

            // Dismissed first so the progress dialog is gone before any alert or new screen
            // appears.
            pDialog.dismiss();
            super.onPostExecute(json);
            try {
                String res = null;
                String jsonmessage = null;
                if (json.getString("success") != null) {
                    res = json.getString("success").trim();
                    // success "0" shows the server's msg as an error; values other than 0 and 1 do
                    // nothing.
                    if (Integer.parseInt(res) == 0) {
                        jsonmessage = json.getString("msg").trim();
                        alertbox("ERROR::", jsonmessage);
                    }
                    if (Integer.parseInt(res) == 1) {
                        String card_order_id = json.getString("order_id").trim();
                        String card_order_name = json.getString("order_card_name").trim();
                        String delivery_result = json.getString("delivery_result").trim();
                        String message = json.getString("msg").trim();
                        String cardquan = json.getString("card_quan").trim();
                        // Stores the order reply, the login details and the full order URL for
                        // CardDetails to read after it starts.
                        SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("domain", domain);
                        editor.putString("order_id", card_order_id);
                        editor.putString("card_name", card_order_name);
                        editor.putString("order_msg", message);
                        editor.putString("http_value", http_value);
                        editor.putString("delivery_result", delivery_result);
                        editor.putString("serverUrl", ServerUrl);
                        editor.putString("card_quan", cardquan);
                        editor.apply();
                        // Starts CardDetails only after apply has queued the preferences.
                        Intent intent = new Intent(mContext, CardDetails.class);
                        mContext.startActivity(intent);
                    }
                }
            } catch (final JSONException e) {
                // A missing key in the reply ends up here; the error is only printed and no alert
                // is shown.
                e.printStackTrace();
            }
        }
    }


}
