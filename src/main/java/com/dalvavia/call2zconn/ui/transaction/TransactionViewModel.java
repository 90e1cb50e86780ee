/*
 * Adapter that draws each Load row into the row layout and lets a tap on a row toggle its details
 * button. getView reuses row views through a ViewHolder kept in each view's tag, writes the row's
 * strings into the text fields and hides the button. Pressing the visible button derives an order
 * id from the row's load_id and saves it with the login and server settings into shared
 * preferences. It then starts the CardDetails activity.
 */
package com.dalvavia.call2zconn.ui.transaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavia.call2zconn.CardDetails;
import com.dalvavia.call2zconn.R;

import java.util.ArrayList;

public class TransactionViewModel extends ArrayAdapter<TransactionFragment.Load> {

    /**
     * Same file name as TransactionFragment, so values written here sit beside the login settings
     * the fragment reads.
     */
    public static final String PREFS_NAME = "visualConfig";
    /**
     * Caches a row's widget lookups so that a recycled view skips the findViewById calls.
     */
    public static class ViewHolder {
        public TextView load_id = null;
        public TextView customer = null;
        public TextView cardname = null;
        public TextView quantity = null;
        public TextView amount = null;
        public TextView cardstatus = null;
        public TextView reqtime = null;
        public TextView uptime = null;
        public TextView currbal = null;
        public TextView transid = null;
        public TextView charges = null;
        public TextView discount = null;
        public Button showdetails = null;
    }

    /**
     * The load_id of the row whose button was last shown by a tap, or null after it is hidden. It
     * is only written in this class.
     */
    public String buttonvisible = null;
    public String username, password, http_value, domain, app_dir;
    Context mContext;
    int mResource;

    /**
     * Keeps the login and server values so that the details button can write them back to
     * preferences.
     */
    public TransactionViewModel(Context context, int resource, ArrayList<TransactionFragment.Load> objects, String username, String password, String http_value, String domain, String app_dir) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        this.domain = domain;
        this.http_value = http_value;
        this.username = username;
        this.password = password;
        this.app_dir = app_dir;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the ListView has none to recycle; otherwise the holder
        // comes from the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.load_id = convertView.findViewById(R.id.load_id);
            holder.customer = convertView.findViewById(R.id.customer);
            holder.cardname = convertView.findViewById(R.id.order_card_name);
            holder.quantity = convertView.findViewById(R.id.order_card_quan);
            holder.amount = convertView.findViewById(R.id.order_card_amount);
            holder.cardstatus = convertView.findViewById(R.id.order_status);
            holder.reqtime = convertView.findViewById(R.id.reqtime);
            holder.uptime = convertView.findViewById(R.id.uptime);
            holder.currbal = convertView.findViewById(R.id.curr_balance);
            holder.transid = convertView.findViewById(R.id.transactionid);
            holder.charges = convertView.findViewById(R.id.order_card_extra_cost);
            holder.discount = convertView.findViewById(R.id.order_card_discount);
            holder.showdetails = convertView.findViewById(R.id.showDetails_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.load_id.setText(getItem(position).load_id);
        holder.customer.setText(getItem(position).customer);
        // The row's number goes into the view held as cardname, and its operator into the view
        // held as quantity.
        holder.cardname.setText(getItem(position).cellnumber);
        holder.quantity.setText(getItem(position).operator);
        holder.amount.setText(getItem(position).amount);
        holder.cardstatus.setText(getItem(position).cellstatus);
        holder.reqtime.setText(getItem(position).reqtime);
        holder.uptime.setText(getItem(position).uptime);
        holder.currbal.setText(getItem(position).currbalance);
        holder.transid.setText(getItem(position).transactionid);
        holder.charges.setText(getItem(position).charge);
        holder.discount.setText(getItem(position).discount);

        // Reset to hidden on every bind, so a recycled view never keeps the button visible from
        // another row.
        holder.showdetails.setVisibility(View.GONE);
        // A new listener is set on every bind, so it always acts on this call's position. A tap
        // shows the button if it is hidden and hides it otherwise.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.showdetails.getVisibility() != View.VISIBLE) {
                    buttonvisible = getItem(position).load_id;
                    holder.showdetails.setVisibility(View.VISIBLE);
                } else {
                    buttonvisible = null;
                    holder.showdetails.setVisibility(View.GONE);
                }

                // Re-set on each toggle; it captures the position of the row being bound.
                holder.showdetails.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showInfo(getItem(position).load_id);
                        // Requires load_id to contain a colon. The order id is the text after the
                        // first colon with all dots removed; for example, "ID: 12.5" gives " 125",
                        // which trim turns into "125" below.
                        String get_order_id = getItem(position).load_id.split(":")[1].replace(".", "");
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.putString("domain", domain);
                        editor.putString("order_id", get_order_id.trim());
                        editor.putString("card_name", getItem(position).cellnumber);
                        // Removes only order_msg and leaves the file's other keys in place.
                        editor.remove("order_msg");
                        editor.putString("http_value", http_value);
                        editor.putString("app_dir", app_dir);
                        // apply writes to disk later, but the in-memory preferences change at
                        // once, so the activity started next already sees these values.
                        editor.apply();
                        mContext.startActivity(new Intent(mContext, CardDetails.class));
                    }
                });
            }
        });
        return convertView;
    }

    protected void showInfo(String textInfo) {
        Toast.makeText(mContext.getApplicationContext(), textInfo, Toast.LENGTH_LONG).show();
    }
}
