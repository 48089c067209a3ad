/*
 * Adapts a String array to a list: the count and items come straight from the array, and each
 * row's id is its position. A row reuses the recycled view when the list offers one, and only its
 * text is rebound.
 */
package com.syrevia.shargeon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrevia.shargeon.R;

/**
 * Backs the operator / circle picker: one plain text row a name. The rows take no clicks, so the
 * list's item click gets them.
 */
public class OperatorCircleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept by reference and not copied, so later edits to the array show only after the list
     * redraws; it must not be null, since getCount reads its length.
     */
    String[] operatorCircleList;

    public OperatorCircleAdapter(Context c, String[] list) {
        mInflater = LayoutInflater.from(c);
        this.operatorCircleList = list;
    }

    @Override
    public int getCount() {
        return operatorCircleList.length;
    }

    @Override
    public Object getItem(int position) {
        return operatorCircleList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed in. attachToRoot is false because the
        // ListView adds the row to itself.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.operator_circle_layout, parent, false);
        }
        // The TextView is looked up on every call, because no holder caches it.
        TextView operatorCircleText = (TextView) convertView.findViewById(R.id.operatorCircleText);
        operatorCircleText.setText(operatorCircleList[position]);
        return convertView;
    }
}
