/*
 * Shows the details of one purchased card and fetches its process code and timestamps from the
 * server. It also lets the user print those details on a Bluetooth printer or share a screenshot
 * of the screen. onCreate reads the stored session and order values from shared preferences, and
 * getPurchaseCards builds the request URL from them. DownloadWebpageTask runs the request off the
 * main thread and writes the result into both the views and the process_code, requesttime,
 * successtime and card_status fields. printText reads those same fields, so a print started before
 * the task finishes sends null values.
 */
package com.dalvavia.call2zconn;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.RawPrintable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.dalvavia.call2zconn.adapter.UserFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own PrintingCallback, so each printer event reported below becomes a long toast.
 */
public class CardDetails extends AppCompatActivity implements PrintingCallback {

    /**
     * Name of the shared preferences file that onCreate reads all session and order values from.
     */
    public static final String PREFS_NAME = "visualConfig";
    public static int REQUEST_PERMISSIONS_READ = 1;
    public Bitmap userScimage;
    /**
     * Filled from the server response in onPostExecute and read by printText. card_status ends up
     * holding the card_status_n value because setDataPublic runs last.
     */
    public String process_code, requesttime, successtime, order_message, card_status;
    public LinearLayout ll_pdflayout;
    public Button btnPair;
    public String motitle = "Purchase Card Details";
    /**
     * ServerUrl is read from preferences, but getPurchaseCards overwrites it before any use.
     */
    public String username, password, domain, http_value, ServerUrl, order_id, card_name,
            delivery_result, cardquan, app_dir, admin;
    public Bitmap bitmap;
    private ProgressDialog pDialog;
    private Button btnPrint, btnShare;
    /**
     * Stays null until a printer is paired. It is set in onCreate or iniPrinting and used by
     * printText.
     */
    Printing printing;

    boolean boolean_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carddetails);

        // GET USER STORED DATA
        SharedPreferences sData = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Any missing key yields null, and getPurchaseCards concatenates these values into the URL
        // without checking them.
        username = sData.getString("username", null);
        password = sData.getString("password", null);
        domain = sData.getString("domain", null);
        app_dir = sData.getString("app_dir", null);
        admin = sData.getString("admin", null);
        http_value = sData.getString("http_value", null);
        ServerUrl = sData.getString("serverUrl", null);
        order_id = sData.getString("order_id", null);
        card_name = sData.getString("card_name", null);
        order_message = sData.getString("order_msg", null);
        delivery_result = sData.getString("delivery_result", null);
        cardquan = sData.getString("card_quan", null);

            getSupportActionBar().setTitle(motitle.toUpperCase());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView carname = findViewById(R.id.card_name);
        TextView succmessage = findViewById(R.id.order_success_message);
        carname.setText(card_name);
        succmessage.setText(order_message);

        // The fetch starts before the buttons are wired, and its result arrives later in
        // onPostExecute.
        getPurchaseCards();

        btnPair = findViewById(R.id.buttonpdf);
        btnPrint = findViewById(R.id.buttonPrint);
        btnShare = findViewById(R.id.buttonShare);

        // The screenshot comes from the clicked view's root, so it holds whatever the server
        // response has filled in by the time of the tap.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    getScreenShot(v);
            }
        });
            //binding instance
            Printooth.INSTANCE.init(this);

            //check if bluetooth has paired printer //initiallising printing class if paired printer present
            if (Printooth.INSTANCE.hasPairedPrinter())
                printing = Printooth.INSTANCE.printer();

            // Must run after the printing field is resolved above, because it attaches the
            // callback only when printing is non-null.
            initView();

    }

    /**
     * Wires the pair and print buttons, then sets the pair button's label from the current pairing
     * state.
     */
    private void initView() {
        if (printing != null)
            printing.setPrintingCallback(this);

        btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBluetoothEnabled()) {

                    // With a printer already paired, the button unpairs it. Otherwise it opens the
                    // scanning screen, whose result is handled in onActivityResult.
                    if (Printooth.INSTANCE.hasPairedPrinter()) {
                        Printooth.INSTANCE.removeCurrentPrinter();
                        changPairAndUnpair();
                    } else {
                        // 115: request code for the printer scanning screen
                        startActivityForResult(new Intent(CardDetails.this, ScanningActivity.class), 115);
                        // The label is refreshed at once, before scanning finishes, and again in
                        // onActivityResult.
                        changPairAndUnpair();
                    }
                }else {

                    // Reached only when isBluetoothEnabled was false, so this same check is false
                    // here too and the system is asked to turn Bluetooth on.
                    boolean fAdapterEnabled = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
                    if(!fAdapterEnabled)
                    {
                        try {
                            Intent oIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(oIntent);
                        }
                        catch (Exception e){
                            showInfo("Exception caught:"+ e.toString());
                        }
                    }
                    // Shown even when the enable request was just launched, because this branch
                    // has no other outcome.
                    showInfo("Bluetooth Connection Failed");

                }
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isBluetoothEnabled()) {

                    // Without a paired printer, the first tap opens scanning instead of printing.
                    // The user has to tap Print again once pairing succeeds.
                    if (!Printooth.INSTANCE.hasPairedPrinter())
                        startActivityForResult(new Intent(CardDetails.this, ScanningActivity.class), 115);
                    else
                        printText();
                }else {

                    boolean fAdapterEnabled = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
                    if(!fAdapterEnabled)
                    {
                        try {
                            Intent oIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(oIntent);
                        }
                        catch (Exception e){
                            showInfo("Exception caught:"+ e.toString());
                        }
                    }

                    showInfo("Bluetooth Connection Failed");

                }
            }
        });

        changPairAndUnpair();
    }




    /**
     * The label shows the paired printer's name after the "Un-pair " prefix.
     */
    private void changPairAndUnpair() {
        if (Printooth.INSTANCE.hasPairedPrinter())
            btnPair.setText("Un-pair " + Printooth.INSTANCE.getPairedPrinter().getName());
        else
            btnPair.setText("Pair Printer");
    }
    /**
     * False when the device has no adapter (getDefaultAdapter returns null) or when the adapter is
     * switched off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
    /**
     * Builds the receipt as an ordered list of printables and hands them to the paired printer in
     * one call, with lines printed in the order they are added.
     */
    private void printText() {
        ArrayList<Printable> printables = new ArrayList<>();
        // A fixed raw byte sequence is sent to the printer unchanged, ahead of all the text.
        printables.add(new RawPrintable.Builder(new byte[]{27, 100, 4}).build());
        printables.add(new TextPrintable.Builder()
                .setText("CALL2ZCONNECT")
                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText(":: CARD DETAILS ::")
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText(card_name)
                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        // String concatenation prints "null" for any field the response has not filled. For order
        // 42 before the fetch completes, this gives "ORDER UID: 42 STATUS: null".
        printables.add(new TextPrintable.Builder()
                .setText("ORDER UID: "+order_id+" STATUS: "+card_status)
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText("PROCESS CODE:")
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        // Printed as plain text at large size, while the screen shows it through Html.fromHtml, so
        // any markup in it appears literally on paper.
        printables.add(new TextPrintable.Builder()
                .setText(process_code)
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_NORMAL())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText("REQUEST TIME: "+requesttime)
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        printables.add(new TextPrintable.Builder()
                .setText("SUCCESS TIME: "+successtime)
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_LEFT())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());


        printables.add(new TextPrintable.Builder()
                .setText("Thanks for Using Call2zConnect")
                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                .setNewLinesAfter(1)
                .build());

        // Sends all printables at once, and the outcome comes back through the PrintingCallback
        // methods below.
        printing .print(printables);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    //get purchase cards
    public void getPurchaseCards() {
        // With domain D and app_dir A, this gives D/A/getCardDetails.php.
        ServerUrl = domain+ "/" +app_dir+ "/getCardDetails.php";
        // Username, password and admin are URL-encoded, but order_id is appended exactly as
        // stored.
        ServerUrl = ServerUrl + "?user=" + Uri.encode(username)  + "&pass=" + Uri.encode(password)+ "&order_id=" + order_id+"&admin="+ Uri.encode( admin);

        // Only checks that an active network exists, not that the server is reachable.
        if (isNetworkConnected()) {
            new DownloadWebpageTask().execute(ServerUrl);
        } else {
            showInfo("Failed to reach server. Please check your network connection or try again later.");
        }
    }
    /**
     * This and the four methods after it are the PrintingCallback events, and each one only shows
     * a toast.
     */
    @Override
    public void connectingWithPrinter() {
        showInfo("Connection with printer ");
    }

    @Override
    public void connectionFailed(String error) {
        showInfo("Printer Connection is failed " + error);
    }

    @Override
    public void onError(String error) {
        showInfo("Printer Error: " + error);
    }

    @Override
    public void onMessage(String message) {
        showInfo(" " + message);
    }

    @Override
    public void printingOrderSentSuccessfully() {
        showInfo("Printing Order Sent Successfully");
    }

    /**
     * Request code 115 matches the scanning screen launched from both buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan creates the printing instance, while a cancelled one leaves it
        // unchanged.
        if (requestCode == 115 && resultCode == RESULT_OK)
            iniPrinting();
        // Runs for every result, so the pair button label always matches the current pairing
        // state.
        changPairAndUnpair();
    }
    /**
     * Re-reads the paired printer and attaches this activity as its callback.
     */
    private void iniPrinting() {
        if (Printooth.INSTANCE.hasPairedPrinter())
            printing = Printooth.INSTANCE.printer();
        if (printing != null) printing.setPrintingCallback(this);

    }

    //SET DATA TO COPY
    private  void setDataPublic(String process_code, String requesttime, String successtime, String card_status){
        // Stores the values read by printText. onPostExecute calls this after it has already
        // assigned the same fields, so only card_status changes here.
        this.process_code = process_code;
        this.requesttime = requesttime;
        this.successtime = successtime;
        this.card_status = card_status;

    }



    /**
     * Copies the root view's drawing cache into a new bitmap, turns caching off again, and then
     * saves and shares the copy.
     */
    public void getScreenShot(View view) {
        View screenView = view.getRootView();

        screenView.setDrawingCacheEnabled(true);
        // createBitmap makes a copy, so the result stays usable after the cache is disabled on the
        // next line.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);

        saveScreenShort(bitmap);

    }

    /**
     * Writes the bitmap as a PNG into a folder on external storage named by a string resource,
     * then passes the file to shareIt. An IOException is only logged, and nothing is shared in
     * that case.
     */
    public void saveScreenShort(Bitmap bitmap){
        try{
            String dirName = getString(R.string.mainactivity);
            File sd = new File(Environment.getExternalStorageDirectory(),dirName);

            // The folder is created only when it is missing and storage is mounted. If storage is
            // unavailable, the file write below throws IOException.
            if (!sd.exists() && isExternalStorageAvailable()) {
                sd.mkdirs();
                Log.i("FO", "folder" + Environment.getExternalStorageDirectory());
            }

            //CREATING FILE TO SAVE IMAGES
            Calendar cal = Calendar.getInstance();
            // The pattern has one-second resolution, so two shares within the same second reuse
            // one name and the delete below replaces the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String photoName = sdf.format(cal.getTime());

            File imagefile = new File(sd + "/" + photoName + ".png");
            if(imagefile.exists()){
                imagefile.delete();
            }

            // The PNG is encoded into memory first and then written to the file in one call.
            FileOutputStream outStream = new FileOutputStream(sd + "/" + photoName + ".png");

            // GETTING SAVED IMAGES FOR SHARE
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            outStream.write(byteArray);
            outStream.close();
            stream.close();

            // userScimage holds a decoded copy of the file just saved.
            userScimage = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
            shareIt(imagefile);

        } catch (IOException e) {
            Log.d("CAM_EX", e.getMessage());
        }
    }

    /**
     * Decodes the saved PNG, writes it back to the same path, and offers it to other apps through
     * a chooser.
     */
    private void shareIt(File imagePath) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //---Share File---
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
        // The Uri points straight at the path on external storage, and the receiving app reads the
        // image from there.
        Uri uri = Uri.fromFile(imagePath);
        Intent intent = null;

        try {
            // Re-encodes the same bitmap over the file. Any exception here is printed, and the
            // chooser is then not shown.
            FileOutputStream outputStream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Share"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //CHECK EXTERNAL STORAGE
    private static boolean isExternalStorageAvailable() {
        // True only in the MEDIA_MOUNTED state, so read-only or removed storage returns false.
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    //RETRIEVE DATA FROM DOMAIN
    private class DownloadWebpageTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Shows a progress dialog the user cannot dismiss, which blocks the screen until
         * onPostExecute closes it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CardDetails.this);
            pDialog.setTitle("Loading..");
            pDialog.setMessage("Getting process code please for a while.");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... urls) {

            // Runs on a background thread. The URL already carries the credentials, and
            // http_value, username and password are also passed to logOut.
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.logOut(urls[0], http_value, username, password);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before parsing, so it closes even if parsing fails.
            pDialog.dismiss();
            super.onPostExecute(json);

            try {
                // getString throws JSONException instead of returning null when "success" is
                // missing. The catch below then leaves the views and fields untouched.
                if (json.getString("success") != null) {

                    TextView processCode = findViewById(R.id.processe_code);
                    TextView reqTime = findViewById(R.id.order_request_time);
                    TextView succTime = findViewById(R.id.order_success_time);

                    String res = json.getString("success").trim();
                    // Only a success value of 1 fills the views, after trimming, so " 1 " also
                    // counts. Any other number leaves the views blank.
                    if (Integer.parseInt(res) == 1) {
                        process_code = json.getString("processCode").trim();
                        requesttime = json.getString("order_time").trim();
                        successtime = json.getString("success_time").trim();
                        card_status = json.getString("card_status").trim();
                        String card_status_n = json.getString("card_status_n").trim();
                        processCode.setText(Html.fromHtml(process_code));
                        reqTime.setText(requesttime);
                        succTime.setText(successtime);
                        // Here card_status is overwritten with card_status_n, which is the value
                        // printText prints.
                        setDataPublic(process_code, requesttime, successtime, card_status_n);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //CHECK NETWORK CONNECTION
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // True whenever any active network is reported, whatever its state.
        return cm.getActiveNetworkInfo() != null;
    }
    //SHOW INFO USING TOAST
    protected void showInfo(String textInfo) {
        // Uses the application context, with the long duration for every message.
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getApplicationContext(), textInfo, duration);
        toast.show();
    }
}
