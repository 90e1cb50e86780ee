/*
 * Builds name-value parameter lists for several server requests and hands each list to one shared
 * JSONParser, together with a URL made of a scheme, "://" and a host path. Each request method
 * returns the parser's JSONObject, or null without any request when the given webUrl is empty.
 * Some methods Base64-encode values first through encodeString, and decodeString turns such text
 * back into a string. The object keeps no per-request state, so its methods can be called in any
 * order.
 */
package com.dalvavia.call2zconn.adapter;

import android.app.ProgressDialog;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {

    /**
     * Tag values sent as the "tag" parameter: loginUser sends login_tag, sentLoad and logOut send
     * flexiload, and chgRwallet sends rwallet.
     */
    private static String login_tag = "index.php";
    private static String rwallet = "getBBalance.php";
    private static String flexiload = "flexiload.php";
    private ProgressDialog pDialog;
    private JSONParser jsonParser;

    public UserFunctions(){
        // Created once per instance and reused by every request method of that instance.
        jsonParser = new JSONParser();
    }

    public JSONObject sentLoad(String webUrl, String http_value, String username,String password){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", flexiload));
        params.add(new BasicNameValuePair("user", username));
        params.add(new BasicNameValuePair("pass", password));
        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject json = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return json;
        }
        return null;
    }

    public JSONObject loginUser(String webUrl, String http_value, String username,String password, String userInsimage, String userIPaddress, String harewareid){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Six pairs are sent, and all of them are plain text, unlike the encoded fields of
        // securityInfosaver.
        params.add(new BasicNameValuePair("tag", login_tag));
        params.add(new BasicNameValuePair("user", username));
        params.add(new BasicNameValuePair("pass", password));
        params.add(new BasicNameValuePair("userImage", userInsimage));
        params.add(new BasicNameValuePair("userIPaddress", userIPaddress));
        params.add(new BasicNameValuePair("hardwareid", harewareid));
        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject json = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return json;
        }
        return null;
    }


    public JSONObject opcodeCheker(String webUrl, String http_value,  String opcode){

        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // encode
        String en_opcode = encodeString(opcode);
        // The opcode travels only in Base64 form, with the line terminator that Base64.DEFAULT
        // appends.
        params.add(new BasicNameValuePair("opCode", en_opcode));

        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject jsonPost = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return jsonPost;
        }
        return null;
    }

    public JSONObject securityInfosaver(String webUrl, String http_value, String username,String hardwareinfo, String locationinfo, String mobileinfo, String whatsappinfo, String todo){

        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // encode
        String en_hardware = encodeString(hardwareinfo);
        String en_locationinfo = encodeString(locationinfo);
        String en_mobileinfo = encodeString(mobileinfo);
        String en_whatsappinfo = encodeString(whatsappinfo);
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("hardwareinfo", en_hardware));
        params.add(new BasicNameValuePair("clientlocation", en_locationinfo));
        params.add(new BasicNameValuePair("clientmobilenumber", en_mobileinfo));
        params.add(new BasicNameValuePair("clientwhatsappnumber", en_whatsappinfo));
        params.add(new BasicNameValuePair("todo", todo));


        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject json = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return json;
        }
        return null;
    }


    public JSONObject chgRwallet(String webUrl, String http_value, String email, String admin){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", rwallet));
        // Whatever the caller passes arrives under "email"; HomeFragment passes its username here.
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("admin", admin));
        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject json = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return json;
        }
        return null;
    }

    public JSONObject logOut(String webUrl, String http_value, String username, String password){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the same tag and the same user and pass pairs as sentLoad.
        params.add(new BasicNameValuePair("tag", flexiload));
        params.add(new BasicNameValuePair("user", username));
        params.add(new BasicNameValuePair("pass", password));
        // getting JSON Object
        // check weburl
        if(!webUrl.equals("")){
            JSONObject json = jsonParser.getJSONFromUrl(http_value+"://"+webUrl, params);
            return json;
        }
        return null;
    }

    /**
     * function encode string
     * @param inputString
     */
    public String encodeString(String inputString){
        // encoding  byte
        byte[] data = new byte[0];
        try {
            // "ab" becomes bytes 0x61 0x62, which encode to "YWI=" followed by a line terminator
            // under Base64.DEFAULT.
            data = inputString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Because the return sits in finally, any exception from getBytes is discarded,
            // including a NullPointerException for null input, and the zero-length array is
            // encoded instead.
            return Base64.encodeToString(data, Base64.DEFAULT);
        }
    }
    // Decode string data
    /**
     * function decode string
     * @param inputString
     */
    public String decodeString(String inputString){
        // decoding  byte
        byte[] data1 = Base64.decode(inputString, Base64.DEFAULT);
        // Base64.decode runs outside the try, so malformed Base64 throws IllegalArgumentException
        // out of this method.
        String text = "";
        try {
            text = new String(data1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // If the UTF-8 conversion fails, the initial value of text is returned.
            return text;
        }
    }

}
