/*
 * Supplies Gallery image views for a list of picture file paths, each laid out at itemWidth by
 * itemHeight and center-cropped. Each getView loads a bitmap scaled to that size through
 * ImageUtils, and shows a default icon when the path is null or nothing loads.
 */
package com.ixvoza.vodafone360updates.gui.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;

import java.util.List;

/**
 * The pictures of a campaign's carousel module, each scaled to the module's item size.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> picturePaths;
    private final int itemWidth;
    private final int itemHeight;

    public GalleryImageAdapter(Context context, List<String> picturePaths, int itemWidth, int itemHeight) {
        this.context = context;
        this.picturePaths = picturePaths;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pictures, so getItem and getView are not called for it.
        return picturePaths != null ? picturePaths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return picturePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than pictures.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused; otherwise a new one is made.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = picturePaths.get(position);
        // The bitmap is loaded again on every call; nothing here caches it.
        Bitmap bitmap = path != null ? ImageUtils.loadScaledBitmap(path, itemWidth, itemHeight) : null;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.default_icon);
        }
        return view;
    }
}
