/*
 * Fills a grid with image previews of UploadImgInfo items, each showing a thumbnail with its file
 * type as a caption. getView chooses the caption and image source for each item. Images load
 * through xUtils, with placeholders while loading and on failure. A ViewHolder kept in each row's
 * tag saves repeated view lookups.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.UploadImgInfo;
import qc.ibeacon.com.qc.constants.Constants;

public class PrePictureAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<UploadImgInfo> list;
    private LayoutInflater mInflator;
    ImageOptions options = new ImageOptions.Builder()
            .setIgnoreGif(false)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.load)
            .setFailureDrawableId(R.mipmap.unload)
            .build();

    public PrePictureAdapter(Context context, ArrayList<UploadImgInfo> mlist) {
        this.mContext = context;
        list = mlist;
        // 获取LayoutInflater实例
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter, and getItemId returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflator.inflate(R.layout.item_gridview_pre_img, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img_pre);
            holder.tv = (TextView) view.findViewById(R.id.tv_pre);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Matches the literal text "null", which is shown as 未分类; a Java null does not match and
        // goes to the else branch.
        if ("null".equals(list.get(position).getFiletype())){
            holder.tv.setText("未分类");
        }else {
            holder.tv.setText(list.get(position).getFiletype());
        }
        // With no thumbnail (the text "null"), the full file location is used as it stands;
        // otherwise the thumbnail path is relative and gets the Constants.IMG_URL prefix. Example:
        // thumbnail "t/1.jpg" loads IMG_URL + "t/1.jpg".
        String url;
        if ("null".equals(list.get(position).getImg_thumb())){
            url = list.get(position).getFilelocation();
        }else {
            url = Constants.IMG_URL+list.get(position).getImg_thumb();
        }
        // The callbacks only log the outcome; display and placeholders come from the bind call and
        // its options.
        x.image().bind(holder.img, url, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                LogUtil.e("下载成功");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e("下载出错，" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {
                LogUtil.e("下载取消");
            }

            @Override
            public void onFinished() {
                LogUtil.e("下载完成");
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView tv;
    }

}
