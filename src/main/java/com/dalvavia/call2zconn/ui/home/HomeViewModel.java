/*
 * Grid adapter over parallel string arrays that are fixed when it is built. For each cell it shows
 * a title and loads an image from a URL with Glide. Tapping the image starts Cardlist and passes
 * that module's fields and the session strings as extras. getCount follows titles, so the other
 * arrays must be at least as long, or getView and the click handler throw
 * ArrayIndexOutOfBoundsException.
 */
package com.dalvavia.call2zconn.ui.home;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.dalvavia.call2zconn.Cardlist;
import com.dalvavia.call2zconn.R;

public class HomeViewModel extends BaseAdapter {

    private MutableLiveData<String> mText;
    public String username;
    public String password;
    public String admin;
    public String app_dir;
    public String domain;
    public String http_value;

    private final String[] titles;
    private final String[] opcountry;

    /**
     * The arrays are referenced, not copied, so later changes by the caller show in the grid.
     */
    private final String[] moduleIds;

    private final String[] Image;
    private final String[] Imageurl;
    public Bitmap clickbigmap;
    private Context mContext;

    public HomeViewModel(Context c, String[] titles, String[] moduleIds, String[] Image, String[] Imageurl, String[] opcountry, String username, String password, String domain, String admin, String app_dir, String http_value) {
        mText = new MutableLiveData<>();
        mText.setValue("");
        mContext = c;
        this.moduleIds = moduleIds;
        this.titles = titles;
        this.opcountry = opcountry;
        this.Image = Image;
        this.Imageurl = Imageurl;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.admin = admin;
        this.http_value = http_value;
        this.app_dir = app_dir;
    }

    /**
     * Observers are never stored, so notifyDataSetChanged reaches no attached view.
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    public int getCount() {
        return titles.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, instead of a data object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int i) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        // Reports non-empty even when titles has length zero.
        return false;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int i) {
        // Every cell is disabled as a grid item, so taps only act through the image listener set
        // in getView.
        return false;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;

        // title and image bouton access
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            grid = inflater.inflate(R.layout.service_modules, parent, false);

        } else {
            // A recycled cell is reused, and its listener, title and image are replaced for the
            // new position below.
            grid = convertView;
        }


        //xml view holder
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.textView = grid.findViewById(R.id.module_title);
        viewHolder.imageView = grid.findViewById(R.id.flexiload_btn);
        // A new holder is built and looked up on every call, so the tag is not used to skip the
        // findViewById calls.
        grid.setTag(viewHolder);

        // get imageview
        viewHolder.imageView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent myIntent = new Intent(mContext.getApplicationContext(), Cardlist.class);
                // Module fields come from index position of each array, and the session strings
                // come from the adapter's own fields.
                myIntent.putExtra("module_title", titles[position]);
                myIntent.putExtra("module_id", moduleIds[position]);
                myIntent.putExtra("module_image_url", Imageurl[position]);
                myIntent.putExtra("module_op_con", opcountry[position]);
                myIntent.putExtra("username", username);
                myIntent.putExtra("password", password);
                myIntent.putExtra("admin", admin);
                myIntent.putExtra("domain", domain);
                myIntent.putExtra("app_dir", app_dir);
                myIntent.putExtra("http_value", http_value);
                mContext.startActivity(myIntent);
            }
        });

        // set value into textview
        viewHolder.textView.setText(titles[position]);
        // Glide loads the icon URL into the cell's image view, which also replaces any earlier
        // request for a recycled view.
        Glide.with(mContext)
                .load(Imageurl[position])
                .into(viewHolder.imageView);
        return grid;
    }

    public static class ViewHolder
    {
        /**
         * Cell title text and the tappable module image.
         */
        public TextView textView;
        public ImageView imageView;
    }

}
