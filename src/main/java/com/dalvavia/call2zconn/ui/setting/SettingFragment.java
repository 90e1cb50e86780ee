/*
 * Lets the user change either the account password or the PIN. onCreateView loads credentials and
 * server settings from the visualConfig preferences and wires up the submit button and two radio
 * buttons. The radio handlers switch the three input fields between text and numeric password
 * entry and relabel them. Submit checks the fields, builds a settings.php request and runs
 * DownloadWebpageTask. That task calls UserFunctions.sentLoad and shows the reply in a success or
 * error box. After a successful password change, the new password is saved to preferences and to
 * the password field, so later requests use it. chngPassword carries the confirmation value from
 * submit to the task's result handler.
 */
package com.dalvavia.call2zconn.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dalvavia.call2zconn.R;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

private SettingViewModel settingViewModel;

private Context mContext;
private View mView;

/**
 * These fields are filled from preferences in onCreateView; a missing key leaves the field null.
 */
private String username;
public String domain;
private String password;
private String usertype;
public  String app_dir;
private String admin;
private String userstatus;
private String ServerUrl;
public String http_value;
public static final String PREFS_NAME = "visualConfig";

private ProgressDialog pDialog;
/**
 * Confirmation value saved at submit time so onPostExecute can store it as the new password on
 * success.
 */
private String chngPassword;

public View onCreateView(@NonNull LayoutInflater inflater,
ViewGroup container, Bundle savedInstanceState) {

settingViewModel =
ViewModelProviders.of(this).get(SettingViewModel.class);
View root = inflater.inflate(R.layout.fragment_setting, container, false);
this.mContext = getContext();
this.mView    = root;

// Each value is read under its own key, with null as the default when the key is missing.
SharedPreferences settings = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
this.username          = settings.getString("username", null);
this.password          = settings.getString("password", null);
this.domain            = settings.getString("domain", null);

this.usertype          = settings.getString("usertype", null);
this.app_dir           = settings.getString("app_dir", null);
this.userstatus        = settings.getString("userstatus", null);
this.app_dir           = settings.getString("app_dir", null);
this.admin             = settings.getString("admin", null);
this.http_value        = settings.getString("http_value", null);

Button submitUpdate = root.findViewById(R.id.passSubmmit);
submitUpdate.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
passSubmmit_action();
}
});

//Click event of passradio Button
RadioButton passradio = this.mView.findViewById(R.id.type_password);
passradio.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
radiobuttonpassClick();
}
});
//Click event of pinradio Button
RadioButton pinradio = this.mView.findViewById(R.id.type_pincode);
pinradio.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
radiobuttonpinClick();
}
});
return root;
}

public void passSubmmit_action()
{
// Both stay empty if neither radio is checked, giving an empty cngOption and prompts such as
// "Enter current " with no noun.
String sentvalue    = "";
String altvalue    = "";
RadioButton radioPass   = this.mView.findViewById(R.id.type_password);
RadioButton radioPin    = this.mView.findViewById(R.id.type_pincode);
EditText pass2Txt       = this.mView.findViewById(R.id.pass2Txt);
EditText pass3Txt       = this.mView.findViewById(R.id.pass3Txt);
String pass1         = ((EditText) this.mView.findViewById(R.id.pass1Txt)).getText().toString();
String pass2         = pass2Txt.getText().toString();
String pass3         = pass3Txt.getText().toString();
// Recorded before validation; a failed submit leaves it set until the next submit overwrites it.
this.chngPassword = pass3;
if(radioPass.isChecked()){ sentvalue = "cngPass"; altvalue = "password"; }
// Checked after the password radio, so if both report checked the PIN option wins.
if(radioPin.isChecked()){ sentvalue = "cngPin"; altvalue = "pincode"; }

this.ServerUrl = domain+"/"+app_dir+"/settings.php";
// Sends current (pass1), new (pass2) and confirmation (pass3) values plus the option, each
// URL-encoded, together with the stored login.
this.ServerUrl = this.ServerUrl + "?user="+Uri.encode(username)+"&pass="+Uri.encode(password)+"&pass1="+Uri.encode(pass1)+"&pass2="+Uri.encode(pass2)+"&pass3="+Uri.encode(pass3)+"&cngOption="+Uri.encode(sentvalue);

// Checks run in order and the first failure shows a toast with nothing sent; example: pass2 "1234"
// and pass3 "1243" reach the mismatch branch.
if(!isNetworkConnected())
{
showInfo("Failed to reach server. Please check your network connection or try again later.");
}
else if(pass1.isEmpty())
{
showInfo("Enter current " + altvalue);
}
else if(pass2.isEmpty())
{
showInfo("Enter new " + altvalue);
}
else if(pass3.isEmpty())
{
showInfo("Enter confirmation " + altvalue);
}
else if(!pass2.equals(pass3))
{

showInfo("New and confirmation "+ altvalue +" dose not matched");
}
else
{
new DownloadWebpageTask().execute(this.ServerUrl);
}
}

public void radiobuttonpassClick() {
// Handles clicks on the password radio: if it is checked, the fields become text passwords with
// password labels; otherwise they switch to numeric PIN entry.
if (((RadioButton) this.mView.findViewById(R.id.type_password)).isChecked()) {
((EditText) this.mView.findViewById(R.id.pass1Txt)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView1)).setText("Current Password");

EditText pass2txt = this.mView.findViewById(R.id.pass2Txt);
pass2txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView2)).setText("New Password");

EditText pass3txt = this.mView.findViewById(R.id.pass3Txt);
pass3txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView3)).setText("Confirm Password");

((Button) this.mView.findViewById(R.id.passSubmmit)).setText("Change Password");
}
else
{
((EditText) this.mView.findViewById(R.id.pass1Txt)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView1)).setText("Enter Current PIN");

EditText pass2txt = this.mView.findViewById(R.id.pass2Txt);
pass2txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView2)).setText("Enter New PIN");

((TextView) this.mView.findViewById(R.id.textView3)).setText("Enter Confirm PIN");

EditText pass3txt = this.mView.findViewById(R.id.pass3Txt);
pass3txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

((Button) this.mView.findViewById(R.id.passSubmmit)).setText("Change Pincode");
}
}

public void radiobuttonpinClick() {
// Mirror of radiobuttonpassClick for the PIN radio, using slightly different PIN label wording.
if(((RadioButton) this.mView.findViewById(R.id.type_pincode)).isChecked()){
((EditText) this.mView.findViewById(R.id.pass1Txt)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

((TextView) this.mView.findViewById(R.id.textView1)).setText("Current PIN");

EditText pass2txt = this.mView.findViewById(R.id.pass2Txt);
pass2txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView2)).setText("New PIN");
((TextView) this.mView.findViewById(R.id.textView3)).setText("Confirm PIN");
EditText pass3txt = this.mView.findViewById(R.id.pass3Txt);
pass3txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
((Button) this.mView.findViewById(R.id.passSubmmit)).setText("Change Pincode");
}
else{
((EditText) this.mView.findViewById(R.id.pass1Txt)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView1)).setText("Current Password");

EditText pass2txt = this.mView.findViewById(R.id.pass2Txt);
pass2txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView2)).setText("New Password");

EditText pass3txt = this.mView.findViewById(R.id.pass3Txt);
pass3txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
((TextView) this.mView.findViewById(R.id.textView3)).setText("Confirm Password");
((Button) this.mView.findViewById(R.id.passSubmmit)).setText("Change Password");
}
}

protected void showInfo(String textInfo) {
Toast.makeText(this.mContext.getApplicationContext(), textInfo, Toast.LENGTH_LONG) .show();
}

private boolean isNetworkConnected() {
ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
// Returns true whenever any active network is reported, without testing that the server can be
// reached.
return cm.getActiveNetworkInfo() != null;
}
private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject>{

@Override
protected void onPreExecute() {
super.onPreExecute();
pDialog = new ProgressDialog(mContext);
pDialog.setTitle("Processing...");
pDialog.setMessage("Please wait for a while.");
pDialog.setIndeterminate(false);
// Not cancelable, so input is blocked until onPostExecute dismisses it.
pDialog.setCancelable(false);
pDialog.setCanceledOnTouchOutside(false);
pDialog.show();
}

@Override
protected JSONObject doInBackground(String... urls) {
UserFunctions userFunction = new UserFunctions();
// Passes the request URL with http_value and the current credentials to UserFunctions.sentLoad.
JSONObject json = userFunction.sentLoad(urls[0], http_value, username, password);
return json;
}
@Override
protected void onPostExecute(JSONObject json) {
// process query result
pDialog.dismiss();

FrameLayout successBox = mView.findViewById(R.id.successBox);
FrameLayout errorBox   = mView.findViewById(R.id.errorBox);

TextView successBox_txt = mView.findViewById(R.id.successBox_txt);
TextView errorBox_txt   = mView.findViewById(R.id.errorBox_txt);

String jsonmessage = "";
try {
// optString with a null default sends a reply without a success key to the toast branch instead of
// throwing.
if (json.optString("success", null) != null) {
String res = json.getString("success");

// Only "1" counts as success; any other integer shows the error box with the server message.
if(Integer.parseInt(res) == 1){
jsonmessage = json.getString("message");
successBox_txt.setText(jsonmessage);
errorBox.setVisibility(View.GONE);
successBox.setVisibility(View.VISIBLE);

EditText pass2Txt       = mView.findViewById(R.id.pass2Txt);
EditText pass3Txt       = mView.findViewById(R.id.pass3Txt);

((EditText) mView.findViewById(R.id.pass1Txt)).setText("");
pass2Txt.setText("");
pass3Txt.setText("");

RadioButton radioPass   = mView.findViewById(R.id.type_password);
// Only a password change is saved; a PIN change leaves preferences alone, and username is
// rewritten with its existing value.
if(radioPass.isChecked()){
SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
SharedPreferences.Editor editor = settings.edit();
editor.putString("username",username);
editor.putString("password",chngPassword);
editor.apply();
// Updates the in-memory copy so the next submit in this fragment sends the new password as pass.
password = chngPassword;
}
}

else{
jsonmessage = json.getString("message");
errorBox_txt.setText(jsonmessage);
successBox.setVisibility(View.GONE);
errorBox.setVisibility(View.VISIBLE);
}

}
else{
// Reached when the reply has no success key.
showInfo("ERROR:: JSON DATA RETRIBE ERROR");
}
} catch (JSONException e) {
// A missing message key is only logged, leaving both boxes unchanged.
e.printStackTrace();
}
}
}
}
