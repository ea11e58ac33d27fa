/*
 * Shows images in rows, each with a mark the user taps to select it, and keeps the selection in
 * the isSelect flag of each PreAllImgAndSelect in the shared list. In multi-select mode, the
 * default, each tap toggles just that item. After setMultiselect(false), a pick also clears the
 * previous pick, which is tracked by markViewholder and markPostion. Each bind redraws the mark
 * from the item's flag and loads the image from its file location through xUtils.
 */
package qc.ibeacon.com.qc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.bean.PreAllImgAndSelect;

/**
 * 预览全部图片
 */

public class PreAllIMGAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<PreAllImgAndSelect> list;
    private LayoutInflater mInflator;
    private boolean isMultiselect = true;
    /**
     * Shared by every row: it crops the image to fill the view, keeps GIFs, and shows the load
     * drawable while loading and the unload drawable on failure.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setIgnoreGif(false)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.load)
            .setFailureDrawableId(R.mipmap.unload)
            .build();

    public PreAllIMGAdapter(Context context, ArrayList<PreAllImgAndSelect> mlist) {
        this.mContext = context;
        list = mlist;
        // 获取LayoutInflater实例
        mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMultiselect(boolean multiselect) {
        isMultiselect = multiselect;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter, and getItemId likewise returns 0 for every
        // row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The holder and position of the last image marked in single-select mode, so it can be
     * unmarked when another is picked. -1 until the first pick; the holder is dropped when its
     * image is unmarked by hand.
     */
    ViewHolder markViewholder = null;
    int markPostion = -1;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflator.inflate(R.layout.item_pre_all_img, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img_pre);
            holder.mark = (ImageView) view.findViewById(R.id.mark_select);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A new listener is set on every bind, so the position and holder it captures are those of
        // the row as now shown, not those of the item the recycled view held before.
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiselect) {
                    if (list.get(position).isSelect()) {
                        list.get(position).setSelect(false);
                        holder.mark.setBackgroundResource(R.mipmap.img_selectdefault);
                    } else {
                        list.get(position).setSelect(true);
                        holder.mark.setBackgroundResource(R.mipmap.img_select);
                    }
                } else {
                    // In single-select mode, unmarking clears the saved holder but leaves
                    // markPostion, and marking first unmarks the saved item. Example: pick 2, then
                    // 5. Item 2 is marked and saved; then item 5 is marked, item 2's mark and flag
                    // are reset, and markPostion becomes 5.
                    if (list.get(position).isSelect()) {
                        list.get(position).setSelect(false);
                        holder.mark.setBackgroundResource(R.mipmap.img_selectdefault);
                        markViewholder = null;
                    } else {
                        list.get(position).setSelect(true);
                        holder.mark.setBackgroundResource(R.mipmap.img_select);
                        if (markViewholder != null) {
                            markViewholder.mark.setBackgroundResource(R.mipmap.img_selectdefault);
                            list.get(markPostion).setSelect(false);
                        }
                        markPostion = position;
                        markViewholder = holder;
                    }
                }
            }
        });

        // This is set on each bind because a recycled view still shows the mark of its previous
        // item.
        if (list.get(position).isSelect()) {
            holder.mark.setBackgroundResource(R.mipmap.img_select);
        } else {
            holder.mark.setBackgroundResource(R.mipmap.img_selectdefault);
        }
        // Loads from getFileLocation with the shared options; the callbacks only log.
        x.image().bind(holder.img, list.get(position).getFileLocation(), options, new Callback.CommonCallback<Drawable>() {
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
        ImageView img, mark;
    }
}
