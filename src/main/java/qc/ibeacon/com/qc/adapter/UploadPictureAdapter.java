/*
 * Binds a grid of picture paths, where an empty string stands for the add cell. Real paths are
 * decoded with a two-pass BitmapFactory load, so each thumbnail is no bigger than about 200 pixels
 * per side. Decoding happens on the UI thread in every getView call.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import qc.ibeacon.com.qc.R;

/**
 * Grid of local pictures to upload. An empty path is the add cell, shown as "+".
 */
public class UploadPictureAdapter extends BaseAdapter {
    /**
     * Must not be null; each entry is a file path or "" for the add cell.
     */
    private ArrayList<String> list;
    private LayoutInflater mInflater;

    public UploadPictureAdapter(Context context, ArrayList<String> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_upload_picture, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.upload_img);
            holder.add = (TextView) convertView.findViewById(R.id.upload_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = list.get(position);
        // The bitmap is cleared because a recycled row may still hold the previous picture.
        if ("".equals(path)) {
            holder.add.setVisibility(View.VISIBLE);
            holder.img.setImageBitmap(null);
        } else {
            holder.add.setVisibility(View.GONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the width and height into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample until both sides fit in 200. Example: 1000×800 gives 500×400 at
            // 2, 250×200 at 4 and 125×100 at 8, so the sample is 8. An unreadable file leaves
            // outWidth at -1, the sample stays 1 and the second decode returns null, showing no
            // image.
            while (options.outWidth / sample > 200 || options.outHeight / sample > 200) {
                sample *= 2;
            }
            // The second pass decodes pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            holder.img.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView add;
    }
}
