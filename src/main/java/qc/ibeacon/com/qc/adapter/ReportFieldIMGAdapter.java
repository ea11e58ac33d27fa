/*
 * Shows a report's image slots as rows, each either a filled image with a label or an empty slot
 * offering 添加图片. A slot is empty when both its url and its relative URL are "0". A filled slot
 * loads either a local image from its url or a server image from Constants.IMG_URL plus its
 * relative URL, chosen by isNative. Rows are reused through a ViewHolder, and the divider lines
 * are reset on every bind.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.ImgUploadField;
import qc.ibeacon.com.qc.constants.Constants;

/**
 * 报备图片,添加图片
 */
public class ReportFieldIMGAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImgUploadField> list;
    private LayoutInflater mInflater;
    /**
     * Labels for filled slots by position, so filled slots must sit at positions 0 to 4.
     */
    private String[] imgName = new String[]{"图片一", "图片二", "图片三", "图片四", "图片五"};
    /**
     * Text shown on an empty slot's row.
     */
    public static final String ADD_IMG = "添加图片";
    ImageOptions options = new ImageOptions.Builder()
            .setIgnoreGif(false)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.load)
            .setFailureDrawableId(R.mipmap.unload)
            .build();

    public ReportFieldIMGAdapter(ArrayList<ImgUploadField> list, Context context) {
        this.list = list;
        this.mContext = context;
        // 获取LayoutInflater实例
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_filed_img,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.v = convertView.findViewById(R.id.line);
            viewHolder.end = convertView.findViewById(R.id.endline);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both fields are called without a null check, so each must be non-null, and "0" in both
        // marks an empty slot. The image is cleared because a recycled row may still show another
        // slot's picture.
        if (list.get(position).getUrl().equals("0") && list.get(position).getRelativeURL().equals("0")) {
            viewHolder.tv.setText(ADD_IMG);
            viewHolder.img.setImageDrawable(null);
        } else {
            Log.e("isNative()", "" + list.get(position).isNative());
            Log.e("getRelativeURL()", "" + list.get(position).getRelativeURL());
            Log.e("getUrl()", "" + list.get(position).getUrl());
            // Native slots hold a path used as it stands; the others hold a path relative to
            // Constants.IMG_URL. Example: relative URL "r/2.png" loads IMG_URL + "r/2.png".
            if (list.get(position).isNative()) {
                x.image().bind(viewHolder.img, list.get(position).getUrl(), options, new Callback.CommonCallback<Drawable>() {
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
            } else {
                x.image().bind(viewHolder.img, Constants.IMG_URL + list.get(position).getRelativeURL(), options, new Callback.CommonCallback<Drawable>() {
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
            }
            // Example: a filled slot at position 1 is labelled 图片二.
            viewHolder.tv.setText(imgName[position]);
        }

        // The lines are reset first because rows are recycled; then the first row hides the top
        // divider and the last row shows the end line.
        viewHolder.v.setVisibility(View.VISIBLE);
        viewHolder.end.setVisibility(View.GONE);
        if (position == 0) {
            viewHolder.v.setVisibility(View.GONE);
        }
        if (position == list.size() - 1) {
            viewHolder.end.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        View v, end;
        ImageView img;
    }
}
