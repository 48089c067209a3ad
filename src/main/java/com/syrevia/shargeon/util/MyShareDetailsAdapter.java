/*
 * Shows, for each group contact, a name, number, first letter and a delivery status drawn from an
 * int code. The constructor and updateMyShareDetailsAdapter copy four parallel arrays into static
 * maps keyed by row index, which getView reads, while getCount uses the name array's length.
 * Because the maps are static, all instances share them, and the most recent constructor or update
 * call sets what every instance displays. getView turns status codes 0 to 4 into a label and a
 * color, and views are recycled through a ViewHolder tag.
 */
package com.syrevia.shargeon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrevia.shargeon.R;

import java.util.HashMap;

public class MyShareDetailsAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private ProgressDialog pDialog;
    private Context context;
    AppCompatActivity activity;
    String[] myGroupContactName;
    String[] myGroupContactNumber;
    String[] firstLetter;
    int[] shareStatus;
    public static HashMap<Integer, String> myGroupContactNameList = new HashMap<>();
    public static HashMap<Integer, String> myGroupContactNumberList = new HashMap<>();
    public static HashMap<Integer, String> firstLetterList = new HashMap<>();
    /**
     * Status code per row index; getView maps 0 to 4 to labels.
     */
    public static HashMap<Integer, Integer> shareStatusList = new HashMap<>();


    /**
     * The constructor puts entries without clearing, so indexes at or above the new length keep an
     * earlier list's values, though getCount keeps them off screen. The number, first-letter and
     * status arrays must each be at least as long as the name array.
     */
    public MyShareDetailsAdapter(AppCompatActivity activity, Context context, String[] myGroupContactName, String[] myGroupContactNumber, String[] firstLetter, int[] shareStatus){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.activity = activity;
        this.myGroupContactName = myGroupContactName;
        this.myGroupContactNumber = myGroupContactNumber;
        this.firstLetter = firstLetter;
        this.shareStatus = shareStatus;

        for(int i=0;i<myGroupContactName.length;i++){
            myGroupContactNameList.put(i, this.myGroupContactName[i]);
            myGroupContactNumberList.put(i, this.myGroupContactNumber[i]);
            firstLetterList.put(i, this.firstLetter[i]);
            shareStatusList.put(i, this.shareStatus[i]);
        }
    }
    /**
     * Swaps in the new arrays, clears every map and refills it from index 0, then calls
     * notifyDataSetChanged so the list rebinds its visible rows with the new data.
     */
    public void updateMyShareDetailsAdapter(String[] myGroupContactName, String[] myGroupContactNumber, String[] firstLetter, int[] shareStatus){

        this.myGroupContactName = myGroupContactName;
        this.myGroupContactNumber = myGroupContactNumber;
        this.firstLetter = firstLetter;
        this.shareStatus = shareStatus;

        myGroupContactNameList.clear();
        myGroupContactNumberList.clear();
        firstLetterList.clear();
        shareStatusList.clear();

        for(int i=0;i<myGroupContactName.length;i++){
            myGroupContactNameList.put(i, this.myGroupContactName[i]);
            myGroupContactNumberList.put(i, this.myGroupContactNumber[i]);
            firstLetterList.put(i, this.firstLetter[i]);
            shareStatusList.put(i, this.shareStatus[i]);
        }
        notifyDataSetChanged();
    }
    /**
     * Holds one row's views so a recycled view skips findViewById; ref is the position last bound.
     */
    static class ViewHolder {
        TextView myGroupContactNameText;
        TextView myGroupContactNumberText;
        TextView shareStatusText;
        TextView firstLetterCircleTextView;

        int ref;
    }
    @Override
    public int getCount() {
        return myGroupContactName.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no view is offered for reuse; a reused view brings its holder back
        // through its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_share_details_layout, null);
            holder = new ViewHolder();
            holder.myGroupContactNameText = (TextView) convertView.findViewById(R.id.myGroupContactName);
            holder.myGroupContactNumberText = (TextView)convertView.findViewById(R.id.myGroupContactNumber);
            holder.shareStatusText = (TextView)convertView.findViewById(R.id.shareStatus);
            holder.firstLetterCircleTextView = (TextView)convertView.findViewById(R.id.firstLetterCircle);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ref = position;
        holder.firstLetterCircleTextView.setText(firstLetterList.get(holder.ref));
        holder.myGroupContactNameText.setText(myGroupContactNameList.get(holder.ref));
        Log.d("ContactName", myGroupContactNameList.get(holder.ref));
        holder.myGroupContactNumberText.setText(myGroupContactNumberList.get(holder.ref));
        // Codes map as follows: 0 "Sent" in lineColor, 1 "Delivered" in black, 2 "Seen" in green,
        // 3 "Shared" in colorPrimary and 4 "Already Received" in red. Any other code sets neither
        // text nor color, so a new row keeps its layout defaults and a recycled row keeps the
        // status it showed before.
        if(shareStatusList.get(holder.ref)==0){
            holder.shareStatusText.setText("Sent");
            // The color is taken from the application context's resources, so the activity's theme
            // does not change it.
            holder.shareStatusText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.lineColor));
        }else if(shareStatusList.get(holder.ref)==1){
            holder.shareStatusText.setText("Delivered");
            holder.shareStatusText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
        }else if(shareStatusList.get(holder.ref)==2){
            holder.shareStatusText.setText("Seen");
            holder.shareStatusText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.green));
        }else if(shareStatusList.get(holder.ref)==3){
            holder.shareStatusText.setText("Shared");
            holder.shareStatusText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.colorPrimary));
        }else if(shareStatusList.get(holder.ref)==4){
            holder.shareStatusText.setText("Already Received");
            holder.shareStatusText.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.red));
        }

        // Return the View you just created
        return convertView;
    }
}
