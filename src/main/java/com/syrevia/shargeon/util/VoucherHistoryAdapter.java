/*
 * Feeds a list view with voucher rows built from six parallel string arrays: name, code, pin,
 * amount, valid-from and valid-to. The constructor and the update method copy each array into
 * static maps keyed by row index, and getView reads each row's text from those maps rather than
 * from the arrays. Because the maps are static, all instances share them, so building or updating
 * one adapter changes what every instance shows. The row count comes from the name array's length.
 */
package com.syrevia.shargeon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrevia.shargeon.R;

import java.util.HashMap;

public class VoucherHistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The arrays are parallel, so index i of each describes the same voucher. Each one must be at
	 * least as long as voucherName, or the copy loops throw ArrayIndexOutOfBoundsException.
	 */
	String[] voucherName, voucherCode, voucherPin, voucherAmount, voucherFrom, voucherTo;
	/**
	 * The constructor puts entries without clearing first, so keys beyond the new array's length
	 * keep their earlier values; only updateVoucherHistoryAdapter clears the maps.
	 */
	public static HashMap<Integer, String> voucherNameList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> voucherCodeList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> voucherPinList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> voucherAmountList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> voucherFromList = new HashMap<Integer, String>();
	public static HashMap<Integer, String> voucherToList = new HashMap<Integer, String>();
	private Context context;
	private ProgressDialog pDialog;
	AppCompatActivity activity;

	public VoucherHistoryAdapter(AppCompatActivity activity, Context c, String[] _voucherName, String[] _voucherCode,
			String[] _voucherPin, String[] _voucherAmount, String[] _voucherFrom, String[] _voucherTo) {
		context = c;
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
		voucherName = _voucherName;
		voucherCode = _voucherCode;
		voucherPin = _voucherPin;
		voucherAmount = _voucherAmount;
		voucherFrom = _voucherFrom;
		voucherTo = _voucherTo;
		for (int i = 0; i < voucherName.length; i++) {
			voucherNameList.put(i, voucherName[i]);
			voucherCodeList.put(i, voucherCode[i]);
			voucherPinList.put(i, voucherPin[i]);
			voucherAmountList.put(i, voucherAmount[i]);
			voucherFromList.put(i, voucherFrom[i]);
			voucherToList.put(i, voucherTo[i]);
		}
	}

	/**
	 * Clears all six maps before refilling them, so rows from a longer earlier list do not linger.
	 * Then notifyDataSetChanged makes the list call getCount and getView again.
	 */
	public void updateVoucherHistoryAdapter(String[] _voucherName, String[] _voucherCode, String[] _voucherPin,
			String[] _voucherAmount, String[] _voucherFrom, String[] _voucherTo){
		voucherName = _voucherName;
		voucherCode = _voucherCode;
		voucherPin = _voucherPin;
		voucherAmount = _voucherAmount;
		voucherFrom = _voucherFrom;
		voucherTo = _voucherTo;
		voucherNameList.clear();
		voucherCodeList.clear();
		voucherPinList.clear();
		voucherAmountList.clear();
		voucherFromList.clear();
		voucherToList.clear();
		for (int i = 0; i < voucherName.length; i++) {
			voucherNameList.put(i, voucherName[i]);
			voucherCodeList.put(i, voucherCode[i]);
			voucherPinList.put(i, voucherPin[i]);
			voucherAmountList.put(i, voucherAmount[i]);
			voucherFromList.put(i, voucherFrom[i]);
			voucherToList.put(i, voucherTo[i]);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// A null name array throws here, and an empty one shows no rows.
		return voucherName.length;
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
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// Inflates a row and looks up its six TextViews only when the list supplies no recycled
		// view, caching them in the tag. Recycled views reuse the cached holder.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.voucher_history_layout, null);
			holder = new ViewHolder();
			holder.voucherNameText = (TextView) convertView.findViewById(R.id.voucherNameText);
			holder.voucherCodeText = (TextView) convertView.findViewById(R.id.codeText);
			holder.voucherPinText = (TextView) convertView.findViewById(R.id.pinText);
			holder.voucherAmountText = (TextView) convertView.findViewById(R.id.voucherAmountText);
			holder.voucherFromText = (TextView) convertView.findViewById(R.id.validFromText);
			holder.voucherToText = (TextView) convertView.findViewById(R.id.validToText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Records which position this possibly recycled view now shows.
		holder.ref = pos;

		holder.voucherNameText.setText(voucherNameList.get(holder.ref));
		// A missing key yields null, which string concatenation renders as the text "null" after
		// the label.
		holder.voucherCodeText.setText("Code : "+voucherCodeList.get(holder.ref));
		holder.voucherPinText.setText("Pin : "+voucherPinList.get(holder.ref));
		// The rupee sign follows the amount, so "250" shows as "250₹".
		holder.voucherAmountText.setText(voucherAmountList.get(holder.ref)+"\u20b9");
		holder.voucherFromText.setText("Valid From : "+voucherFromList.get(holder.ref));
		holder.voucherToText.setText("Valid To : "+voucherToList.get(holder.ref));
		
		return convertView;
	}
	/**
	 * Caches a row's TextViews so findViewById runs once per inflated view.
	 */
	class ViewHolder {
		TextView voucherNameText, voucherFromText, voucherToText, voucherAmountText, voucherCodeText, voucherPinText;
		int ref;
	}
}
