/*
 * Backs a ListView with a fixed array of bitmaps: the count and items come straight from the
 * array, each id is its index, and each row is an ImageView showing the bitmap at that index.
 */
package com.elroria.cv.face.stealer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** Shows each bitmap as a picture of the given width, keeping its proportions. */
public class RoleListAdapter extends BaseAdapter {

    private final Context context;
    private final Bitmap[] bitmaps;
    private final int width;

    public RoleListAdapter(Context context, Bitmap[] bitmaps, int width) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.width = width;
    }

    @Override
    public int getCount() {
        return bitmaps.length;
    }

    @Override
    public Object getItem(int position) {
        return bitmaps[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; the cast holds because this adapter
        // only ever makes ImageViews.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With a fixed width and WRAP_CONTENT height this lets the height follow the bitmap's
        // proportions, e.g. an 800x400 bitmap at width 400 gets height 200.
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmaps[position]);
        return imageView;
    }
}
