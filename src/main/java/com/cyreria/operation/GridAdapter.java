/*
 * Feeds a grid with one image cell per drawable resource id in the supplied array, reusing
 * recycled cell views through a tag-held holder so each view looks up its ImageView only once.
 */
package com.cyreria.operation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private int[] mInts;
    public GridAdapter(Context context, int[] ints) {
        super();
        this.mContext = context;
        this.mInts = ints;
    }
    @Override
    public int getCount() {
        // The array must be non-null; its length is the cell count, so an empty array shows an
        // empty grid.
        return mInts.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the resource id; callers needing the drawable must read
        // the array they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_main, null);
            holder.mImageView = convertView.findViewById(R.id.iv_index_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled cells, so a reused view never keeps the image of its
        // previous position.
        holder.mImageView.setBackgroundResource(mInts[position]);
        return convertView;
    }
   
    static class ViewHolder {
        ImageView mImageView;
    }
}
