/*
 * Backs a list of group members built from four parallel arrays: name, number, first letter and
 * points. The constructor and updateMyGroupAdapter copy each array into static maps keyed by row
 * index, and getView reads row text from those maps, while getCount uses the name array's length.
 * Because the maps are static, all instances share them, and the latest constructor or update call
 * decides what every instance shows. Rows are recycled through a ViewHolder stored in each view's
 * tag.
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

public class MyGroupAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private ProgressDialog pDialog;
    private Context context;
    AppCompatActivity activity;
    String[] myGroupContactName;
    String[] myGroupContactNumber;
    String[] firstLetter;
    String[] myGroupPointsEarned;
    /**
     * Static maps from row index to text, shared by every instance of this adapter.
     */
    public static HashMap<Integer, String> myGroupContactNameList = new HashMap<>();
    public static HashMap<Integer, String> myGroupContactNumberList = new HashMap<>();
    public static HashMap<Integer, String> firstLetterList = new HashMap<>();
    public static HashMap<Integer, String> myGroupPointsEarnedList = new HashMap<>();

    /**
     * The constructor adds entries without clearing the maps first, so entries from an earlier,
     * longer list stay at indexes at or above the new length; getCount limits positions to the new
     * length, so they are not shown. Every array must be at least as long as the name array.
     */
    public MyGroupAdapter(AppCompatActivity activity, Context context, String[] myGroupContactName, String[] myGroupContactNumber, String[] firstLetter, String[] myGroupPointsEarned){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        this.activity = activity;
        this.myGroupContactName = myGroupContactName;
        this.myGroupContactNumber = myGroupContactNumber;
        this.firstLetter = firstLetter;
        this.myGroupPointsEarned = myGroupPointsEarned;

        for(int i=0;i<myGroupContactName.length;i++){
            myGroupContactNameList.put(i, this.myGroupContactName[i]);
            myGroupContactNumberList.put(i, this.myGroupContactNumber[i]);
            firstLetterList.put(i, this.firstLetter[i]);
            myGroupPointsEarnedList.put(i, this.myGroupPointsEarned[i]);
        }
    }
    /**
     * Replaces the arrays, empties the maps, refills them and then notifies the list. For example,
     * 3 rows updated with 2-element arrays leave maps holding keys 0 and 1, and getCount returns
     * 2.
     */
    public void updateMyGroupAdapter(String[] myGroupContactName, String[] myGroupContactNumber, String[] firstLetter, String[] myGroupPointsEarned){

        this.myGroupContactName = myGroupContactName;
        this.myGroupContactNumber = myGroupContactNumber;
        this.firstLetter = firstLetter;
        this.myGroupPointsEarned = myGroupPointsEarned;

        myGroupContactNameList.clear();
        myGroupContactNumberList.clear();
        firstLetterList.clear();
        myGroupPointsEarnedList.clear();


        for(int i=0;i<myGroupContactName.length;i++){
            myGroupContactNameList.put(i, this.myGroupContactName[i]);
            myGroupContactNumberList.put(i, this.myGroupContactNumber[i]);
            firstLetterList.put(i, this.firstLetter[i]);
            myGroupPointsEarnedList.put(i, this.myGroupPointsEarned[i]);
        }
        notifyDataSetChanged();
    }
    /**
     * Caches the row's view lookups so a recycled view skips findViewById; ref holds the position
     * most recently bound to it.
     */
    static class ViewHolder {
        TextView myGroupContactNameText;
        TextView myGroupContactNumberText;
        TextView myGroupPointsEarnedText;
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
        // A new row is inflated only when the list offers no view to recycle; otherwise the holder
        // is taken from the recycled view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_group_layout, null);
            holder = new ViewHolder();
            holder.myGroupContactNameText = (TextView) convertView.findViewById(R.id.myGroupContactName);
            holder.myGroupContactNumberText = (TextView)convertView.findViewById(R.id.myGroupContactNumber);
            holder.myGroupPointsEarnedText = (TextView)convertView.findViewById(R.id.pointsEarned);
            holder.firstLetterCircleTextView = (TextView)convertView.findViewById(R.id.firstLetterCircle);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ref = position;
        // Text comes from the static maps rather than the arrays, so a row shows whatever the last
        // constructor or update call stored for its index.
        holder.firstLetterCircleTextView.setText(firstLetterList.get(holder.ref));
        holder.myGroupContactNameText.setText(myGroupContactNameList.get(holder.ref));
        Log.d("ContactName", myGroupContactNameList.get(holder.ref));
        holder.myGroupContactNumberText.setText(myGroupContactNumberList.get(holder.ref));
        holder.myGroupPointsEarnedText.setText(myGroupPointsEarnedList.get(holder.ref));

        // Return the View you just created
        return convertView;
    }
}
