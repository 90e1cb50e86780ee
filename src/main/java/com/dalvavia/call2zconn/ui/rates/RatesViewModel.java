/*
 * Acts as the RecyclerView adapter for a rate card list: it shows each card, lets the user type a
 * new reseller rate and sends it to the server after a PIN prompt. Binding attaches a save
 * listener to each row. The listener checks the typed rate, builds the edit_reseller_rate.php
 * request and passes it to confirm. When YES is pressed, confirm appends the PIN and starts
 * DownloadWebpageTask. That task calls UserFunctions.chgRwallet off the main thread and shows the
 * reply in an alert. The filter searches a copy of the list taken at construction and rewrites the
 * shown list in place.
 */
package com.dalvavia.call2zconn.ui.rates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RatesViewModel extends RecyclerView.Adapter<RatesViewModel.myViewHolder> implements Filterable {
private Context mContext;
/**
 * The displayed list, kept as the caller's own list object, so filtering clears and refills the
 * caller's list too.
 */
private List<RateCardIteam> rateList;
/**
 * Snapshot copied once in the constructor; every filter pass searches this, so items added to
 * rateList afterwards are never found by the filter.
 */
private List<RateCardIteam> rateListfull;
private ProgressDialog pDialog;
/**
 * Server settings and credentials used to build request URLs and passed again to chgRwallet in the
 * background task.
 */
public String http_value;
public String username;
public String password;
public String domain;
public String app_dir;
/**
 * Shared between the save listener and confirm; each save click rebuilds it before confirm runs.
 */
public String ServerUrl;
public static final String PREFS_NAME = "visualConfig";

public RatesViewModel(Context mContext, List<RateCardIteam> rateList, String doma, String userna, String passw,
String app_d, String http_val)
{
this.mContext = mContext;
this.rateList = rateList;
this.rateListfull  = new ArrayList<>(rateList);

this.domain     = doma;
this.username   = userna;
this.password   = passw;
this.app_dir    = app_d;
this.http_value = http_val;
}

@NonNull
@Override
public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
View row = LayoutInflater.from(this.mContext).inflate(R.layout.rate_modules,parent,false);
return new myViewHolder(row);
}

@Override
public void onBindViewHolder(@NonNull final myViewHolder holder, int position) {
// Read from the current, possibly filtered, list, so positions refer to filtered order.
final RateCardIteam curretItem  = this.rateList.get(position);
holder.rate_card_name.setText(curretItem.getCard_name());
holder.rate_curr_name.setText(curretItem.getCurr_name());
holder.rate_card_amount.setText(curretItem.getCard_amount());
holder.card_edit_rate.setText(curretItem.getCard_reseller_amount());
Glide.with(this.mContext).load(curretItem.getCard_image_url()).into(holder.rate_card_image);
holder.card_save_button.setOnClickListener(
new View.OnClickListener() {
@Override
public void onClick(View view) {

String editRate     = holder.card_edit_rate.getText().toString();
Float newRate;
try {
// Empty or non-numeric input lands in the catch, shows a toast and sends nothing.
newRate = Float.parseFloat(editRate);
} catch (NumberFormatException e) {
showInfo("Please enter a rate");
return;
}

String cardAmount   = holder.rate_card_amount.getText().toString();
// The card amount shown in the row is the lowest rate accepted.
Float minRate = Float.parseFloat(cardAmount);
//build the rate update request
ServerUrl = domain+"/"+app_dir+"/edit_reseller_rate.php";
// Query carries user, pass, card_id, currAmount, editAmount, action and rate_id; editAmount is the
// Float's string form, so typing "5" sends "5.0".
ServerUrl = ServerUrl + "?user="+Uri.encode(username)+"&pass="+Uri.encode(password)+"&card_id="+Uri.encode(curretItem.getCard_id())+"&currAmount="+Uri.encode(curretItem.getCard_amount())+"&editAmount="+newRate+"&action=upDateRate&rate_id="+Uri.encode(curretItem.getRate_id());

String confirmMsg = "Are you sure to edit rate for "+ newRate +" "+ curretItem.getCurr_name()+"? If yes Please Enter Your Pin Number";

if(!isNetworkConnected()){
showInfo("Failed to reach server. Plea.phpse check your network connection or try again later.");
}
else if (newRate < minRate){
showInfo("You can input less then "+ minRate);
holder.card_edit_rate.setText(cardAmount);
}
else{
// Passing 1 as pin makes confirm append the typed PIN before sending.
confirm(ServerUrl, curretItem.getCard_name(), confirmMsg, 1);
}
}
}
);
}

@Override
public int getItemCount() {
return rateList.size();
}

@Override
public long getItemId(int position){
return position;
}

/**
 * Each position gets its own view type, so a holder is only reused for the same position;
 * onCreateViewHolder still inflates the same layout for every type.
 */
@Override
public int getItemViewType(int position) {
return position;
}

public class myViewHolder extends RecyclerView.ViewHolder {
TextView rate_card_name, rate_card_amount, rate_curr_name, rate_card_discount, rate_discount_type;
ImageView rate_card_image;
EditText card_edit_rate;
TextView rate_card_details;
Button card_save_button;

public myViewHolder(@NonNull View itemView) {
super(itemView);
rate_card_name     = itemView.findViewById(R.id.rate_card_name);
rate_curr_name     = itemView.findViewById(R.id.rate_curr_name);
rate_card_amount   = itemView.findViewById(R.id.rate_card_amount);
rate_card_discount = itemView.findViewById(R.id.rate_card_discount);
rate_discount_type = itemView.findViewById(R.id.rate_discount_type);
rate_card_image    = itemView.findViewById(R.id.rate_card_image);
card_edit_rate     = itemView.findViewById(R.id.card_edit_rate);
card_save_button   = itemView.findViewById(R.id.saveButton);
}
}
/**
 * Shows a dialog with a masked text field; the URL is stored in ServerUrl so the YES handler can
 * append the PIN to it before running the task.
 */
protected void confirm(final String serverUrl, String title, String mymessage, final int pin)
{
this.ServerUrl  = serverUrl;
final EditText input = new EditText(mContext);
input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
input.setTransformationMethod(PasswordTransformationMethod.getInstance());
ContextThemeWrapper ctw = new ContextThemeWrapper(mContext, R.style.Theme_Sphinx_Dialog_Alert);

AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);
alertDialog.setTitle(title);
alertDialog.setMessage(mymessage);
alertDialog.setIcon(R.drawable.accept);
alertDialog.setView(input);
alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
if(pin == 1)
{
Editable pin = input.getText();
// The PIN is URL-encoded and added as the last query parameter.
ServerUrl = ServerUrl + "&pincode=" + Uri.encode(pin.toString());
}
new DownloadWebpageTask().execute(ServerUrl);
}
});

alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int which) {
// NO only closes the dialog; no request is made.
dialog.cancel();
}
});
alertDialog.show();
}

@Override
public Filter getFilter() {
return cardFiler;
}

/**
 * Case-insensitive substring match on card name; for example "vo" matches "Voice Card". A null or
 * empty constraint restores the full snapshot.
 */
private Filter cardFiler = new Filter() {
@Override
protected FilterResults performFiltering(CharSequence constraint) {
List<RateCardIteam> filteredList = new ArrayList<>();
if(constraint == null || constraint.length() == 0)
{
filteredList.addAll(rateListfull);
}
else
{
String filterPattern = constraint.toString().toLowerCase().trim();
for(RateCardIteam item : rateListfull)
{
if(item.getCard_name().toLowerCase().contains(filterPattern))
{
filteredList.add(item);
}
}
}
FilterResults results = new FilterResults();
results.values = filteredList;
return results;
}

@Override
protected void publishResults(CharSequence constraint, FilterResults results) {
// Runs on the UI thread; replacing contents in place keeps rateList the same object that
// getItemCount and binding read.
rateList.clear();
rateList.addAll((List)results.values);
notifyDataSetChanged();
}
};

/**
 * Plain message dialog whose OK button just closes it.
 */
protected void alertbox(String title, String mymessage)
{
new AlertDialog.Builder(this.mContext)
.setMessage(mymessage)
.setTitle(title)
.setNeutralButton("OK",
new DialogInterface.OnClickListener()
{
public void onClick(DialogInterface dialog, int whichButton)
{
}
})

.show();
}

private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {

@Override
protected void onPreExecute() {
super.onPreExecute();
pDialog = new ProgressDialog(mContext);
pDialog.setTitle("Rates Processing:");
pDialog.setMessage("Please wait for a while...");
pDialog.setIndeterminate(false);
// Not cancelable, so the user waits until onPostExecute dismisses it.
pDialog.setCancelable(false);
pDialog.setCanceledOnTouchOutside(false);
pDialog.show();
}

@Override
protected JSONObject doInBackground(String... urls) {
UserFunctions userFunction = new UserFunctions();
JSONObject json = userFunction.chgRwallet(urls[0], http_value, username, password);
return json;
}

@Override
protected void onPostExecute(JSONObject json) {
// process query result
pDialog.dismiss();

super.onPostExecute(json);

try {
// A success of "0" shows the msg as ERROR, "1" as SUCCESS, and any other number shows nothing; a
// missing key throws JSONException, which is only logged.
if (json.getString("success") != null) {
String res = json.getString("success").trim();

if(Integer.parseInt(res) == 0){
String jsonmessage = json.getString("msg").trim();
alertbox("ERROR::", jsonmessage);
}
if(Integer.parseInt(res) == 1){

String jsonmessage = json.getString("msg").trim();
alertbox("SUCCESS::", jsonmessage);

}
}
} catch (JSONException e) {
e.printStackTrace();
}
}
}
protected void showInfo(String textInfo) {
Toast.makeText(this.mContext.getApplicationContext(), textInfo, Toast.LENGTH_LONG) .show();
}

/**
 * Returns true whenever any active network is reported, without testing that the server can be
 * reached.
 */
private boolean isNetworkConnected() {
ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
return cm.getActiveNetworkInfo() != null;
}

}
