/*
 * Shows redeem history as list rows, each with a name and an amount. The constructor and
 * updateRedeemHistoryAdapter copy two parallel arrays and index them by position into public
 * static maps, and getView fills each row's two TextViews from those maps. The maps are static and
 * shared by every instance. The update clears them before refilling and then calls
 * notifyDataSetChanged so the list redraws.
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

public class RedeemHistoryAdapter extends BaseAdapter {

    public static HashMap<Integer, String> redeemNameList = new HashMap<>();
    public static HashMap<Integer, String> redeemAmountList = new HashMap<>();

    private LayoutInflater mInflater;
    private Context context;

    private ProgressDialog pDialog;

    String[] redeemName,redeemAmount;
    AppCompatActivity activity;


    /**
     * rA must be at least as long as rN, or the loop throws ArrayIndexOutOfBoundsException. The
     * maps are not cleared here, so earlier keys beyond rN's length stay.
     */
    public RedeemHistoryAdapter(AppCompatActivity my_activity, Context c, String[] rN, String[] rA){

        this.context = c;
        this.activity = my_activity;
        mInflater = LayoutInflater.from(this.context);
        this.redeemName = rN;
        this.redeemAmount = rA;

        for (int i=0;i<redeemName.length;i++){
            redeemNameList.put(i,this.redeemName[i]);
            redeemAmountList.put(i,this.redeemAmount[i]);
        }

    }//constructor end

    public void updateRedeemHistoryAdapter(String[] rN, String[] rA){

        this.redeemName = rN;
        this.redeemAmount = rA;

        redeemNameList.clear();
        redeemAmountList.clear();

        for (int i=0;i<redeemName.length;i++){
            redeemNameList.put(i,this.redeemName[i]);
            redeemAmountList.put(i,this.redeemAmount[i]);
        }


        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // The count comes from the name array alone, so the amount array must be at least as long.
        return redeemName.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row inflates the layout and caches its two TextViews in the tag. A reused row
        // takes its holder from the tag, and the name and amount at this position are written on
        // every bind.
        if(convertView == null){

            convertView = mInflater.inflate(R.layout.redeem_history_layout, null);

            holder = new ViewHolder();

            holder.redeemNameText = (TextView) convertView.findViewById(R.id.redeemNameText);
            holder.redeemAmountText = (TextView) convertView.findViewById(R.id.redeemAmountText);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ref = position;

        holder.redeemNameText.setText(redeemNameList.get(holder.ref));
        holder.redeemAmountText.setText(redeemAmountList.get(holder.ref));

        Log.d("Redeem Name",redeemNameList.get(holder.ref));


        return convertView;
    }

    class ViewHolder {

        TextView redeemNameText,redeemAmountText;

        int ref;

    }
}
