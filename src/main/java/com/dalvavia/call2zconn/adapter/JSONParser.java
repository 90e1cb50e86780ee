package com.dalvavia.call2zconn.adapter;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

    // POSTs the url's own query, then the params, form-encoded in the body, so that no password or PIN travels
    // in the address; returns the answer as JSON, an empty object when the server can't be reached or answers no JSON
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        StringBuilder json = new StringBuilder();
        int query = url.indexOf('?');
        String address = query < 0 ? url : url.substring(0, query);
        try {
            StringBuilder body = new StringBuilder(query < 0 ? "" : url.substring(query + 1));
            for (NameValuePair param : params) {
                String value = param.getValue() == null ? "" : param.getValue();
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append("\n");
            }
            reader.close();
            conn.disconnect();
            return new JSONObject(json.toString());
        } catch (Exception e) {
            Log.e("JSON Parser", "Error with " + address + ": " + e.toString());
            return new JSONObject();
        }
    }
}
