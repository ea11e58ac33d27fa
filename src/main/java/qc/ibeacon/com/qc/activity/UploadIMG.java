/*
 * Collects photo paths from the camera or from a multi-select gallery screen and uploads each one
 * as its own multipart POST, optionally tagged with a photo type that the server supplies. imgList
 * always ends with one empty-string entry, which is the grid's "add" cell, so the real photos are
 * the first size()-1 entries. init asks for the type list, whose reply is handled in ObjectMessage
 * under getTypeList. Tapping the last cell opens the source popup. Confirming, or choosing to save
 * on back, calls submit. submit sends every request at once and tracks them through flags_count
 * and upload_failed.
 */
package qc.ibeacon.com.qc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.UploadPictureAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ImgType;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_upload_img)
public class UploadIMG extends BaseActivity {
    UploadPictureAdapter adapter;
    @ViewInject(R.id.gridview)
    GridView gridView;

    @ViewInject(R.id.img_type)
    private TextView img_type;
    /**
     * The camera and the gallery screen both use this request code. onActivityResult tells them
     * apart by the result code: RESULT_OK means a camera shot, and PreAllImg.result means a
     * gallery pick.
     */
    private final int FILECHOOSER_REQUESTCODE = 1;
    private final int REQUEST_FILE_CODE = 101;
    /**
     * -1 means no type has been chosen. Any other value is an index into imgTypeList, set by
     * message 1062.
     */
    int currentType = -1;
    /**
     * Stays null until the type-list reply arrives. The img_type click treats null or empty as
     * nothing to choose.
     */
    String[] typeArray;
    /**
     * The message code for the type-list reply. The number 520 is also used, separately, as the
     * success result code in onFinished.
     */
    private final int getTypeList = 520;

    @Override
    protected void init(Bundle savedInstanceState) {
        creatFile();
        imgTypeList = new ArrayList<>();
        // The project id is read from a key built from the stored user ID. For example, ID "7"
        // reads key "ProjectID7". A missing value becomes an empty string in the query.
        HttpGet("Home/Photo/photo_type?projectid=" + SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), ""), getTypeList);
        setTitle("上传照片");
        setRight("确定");
        imgList = new ArrayList<>();
        // This entry is the trailing "add" placeholder. Every later change to imgList keeps it
        // last.
        imgList.add("");
        adapter = new UploadPictureAdapter(mContext, imgList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
        // The popup must exist before any grid tap, because onItemClick uses pop and ll_popup.
        init();
        // A separately inflated copy of the layout. It is used only as the anchor view for showing
        // the popup.
        contentView = getLayoutInflater().inflate(R.layout.activity_upload_img, null);
    }

    ArrayList<ImgType> imgTypeList;

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case getTypeList:
                try {
                    // A successful reply has "error" equal to "1" and a "data" array of objects
                    // with "filetype" and "id". Any parse error shows the network-error toast, but
                    // typeArray is still rebuilt from the entries added before the error.
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    if ("1".equals(jsonRoot.getString("error"))) {
                        JSONArray jsonArray = jsonRoot.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ImgType imgType = new ImgType();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            imgType.setFiletype(jsonObject.getString("filetype"));
                            imgType.setId(jsonObject.getString("id"));
                            imgTypeList.add(imgType);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SToast("网络错误");
                }
                // typeArray is filled in the same order as imgTypeList, so a picked position is
                // also a valid index into imgTypeList.
                typeArray = new String[imgTypeList.size()];
                for (int i = 0; i < imgTypeList.size(); i++) {
                    typeArray[i] = imgTypeList.get(i).getFiletype();
                }
                break;


            case 1062:
                // msg.obj carries a boxed Integer position, which must be a valid index in
                // imgTypeList.
                currentType = (int) msg.obj;
                img_type.setText(imgTypeList.get(currentType).getFiletype());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right:
                submit();
                break;
            case R.id.img_type:
                if (typeArray == null || typeArray.length < 1) {
                    SToast("无可选择的类别");
                } else {
                    showClickDialog();
                }
                break;
        }
    }

    /**
     * flags_count counts the upload callbacks that have finished. upload_failed turns true if any
     * single request fails, and then the whole batch is treated as failed.
     */
    private int flags_count = 0;
    private boolean upload_failed = false;

    private void submit() {
        // imgCount includes the placeholder, so it is the number of photos plus one.
        imgCount = imgList.size();
        if (imgList.size() > 1) {
            // Starts one request for each real photo. For example, 3 photos make size 4, so
            // indexes 0, 1 and 2 are sent and the dialog's maximum is 3.
            for (int i = 0; i < imgList.size() - 1; i++) {
                uploadImg(i);
            }
            // These counters are reset after the requests are started, and the progress dialog
            // opens at 0.
            flags_count = 0;
            upload_failed = false;
            showProcessBarDialog("正在上传", imgCount - 1);
            setDialogProcess(0);
        } else {
            SToast("先添加图片");
        }
    }

    private void uploadImg(int i) {
        RequestParams params;
        // When no type is chosen, the URL has no typeid. Otherwise typeid is the id of the chosen
        // imgTypeList entry.
        if (currentType == -1) {
            params = new RequestParams(SharedPreferencesUtil.getString(mContext, "url", "") + "Home/Photo/upload_images?projectid=" + SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "") + "&userid=" + SharedPreferencesUtil.getString(mContext, "ID", ""));
        } else {
            params = new RequestParams(SharedPreferencesUtil.getString(mContext, "url", "") + "Home/Photo/upload_images?projectid=" + SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "") + "&userid=" + SharedPreferencesUtil.getString(mContext, "ID", "") + "&typeid=" + imgTypeList.get(currentType).getId());
        }
        // The local path goes as the "imagename" text field, and the file itself goes as the
        // "images" multipart part.
        params.addBodyParameter("imagename", imgList.get(i));
        params.addBodyParameter("images", new File(imgList.get(i)));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("shangchaun", "onSuccess");
                try {
                    // A response counts as stored only if its "error" field is "1". Any other
                    // value, or a body that can't be parsed, marks the batch failed.
                    if (!"1".equals(new JSONObject(s).getString("error"))) {
                        upload_failed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    upload_failed = true;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                upload_failed = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so each request moves
                // the count on exactly once.
                flags_count++;
                Log.e(" flags_count", "" + flags_count);
                Log.e(" imgCount", "" + imgCount);
                Log.e(" flags_count/imgCount", "" + flags_count * 100 / imgCount);
                // The bar's max is the number of photos, so it shows the count of finished ones.
                setDialogProcess(flags_count);
                // Done once the count reaches the number of real photos: result 520 if all were
                // stored, else the failure toast and the photos stay. The progress dialog closes.
                if (flags_count == imgList.size() - 1) {
                    // Resets the count when the batch completes, so the next submit starts again
                    // from zero.
                    flags_count = 0;
                    if (upload_failed) {
                        SToast("网络错误");
                    } else {
                        Util.goResult(mContext, null, 520);
                        SToast("上传成功");
                    }
                    dismissProcessBarDialog();
                }
                Log.e("onFinished", "onFinished");
            }
        });
    }

    private void showClickDialog() {
        // Builds the dialog items again from imgTypeList. This local array hides the typeArray
        // field.
        String[] typeArray = new String[imgTypeList.size()];
        for (int i = 0; i < imgTypeList.size(); i++) {
            typeArray[i] = imgTypeList.get(i).getFiletype();
        }
        getMyDialog("请选择图片类型", typeArray);
    }

    ArrayList<String> imgList;
    private int imgCount = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_REQUESTCODE && resultCode == RESULT_OK) {
            // For a camera shot, the placeholder is taken off, the path stored in photo_path is
            // added, and the placeholder goes back on the end.
            if (resultCode == RESULT_OK) {
                imgList.remove(imgList.size() - 1);
                imgList.add("" + photo_path.toString());
                imgList.add("");
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == PreAllImg.result) {
            // The gallery screen returns a list of paths under "data". They are added in order
            // before the placeholder, so [a, ""] plus [b, c] becomes [a, b, c, ""].
            ArrayList<String> d = data.getStringArrayListExtra("data");
            imgList.remove(imgList.size() - 1);

            for (int i = 0; i < d.size(); i++) {
                imgList.add(d.get(i));
                Log.e("d.get(i)", d.get(i));
            }
            imgList.add("");
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the full-screen photo-source popup, which is touchable but not focusable. Tapping the
     * backdrop, the sheet itself or cancel all dismiss it and clear the slide animation.
     */
    public void init() {
        pop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(R.layout.popupwindows_photo, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setTouchable(true);
        pop.setFocusable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);

        pop.setContentView(view);


        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView photograph = (TextView) view.findViewById(R.id.photograph);
        TextView photofinder = (TextView) view.findViewById(R.id.photofinder);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        ll_popup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        // 拍照
        photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the shot to EXTRA_OUTPUT, so the result Intent's data is never
                // read. The path is kept in photo_path for onActivityResult, and a millisecond
                // timestamp keeps each file name separate.
                photo_path = Constants.QC_IMAGE + (String.valueOf(System.currentTimeMillis())) +".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photo_path)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                try {
                    startActivityForResult(intent, FILECHOOSER_REQUESTCODE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while launching the camera ends in this camera-permission
                    // toast.
                    SToast("没有打开相机权限");
                }
            }
        });
        // 相册选择图片
        photofinder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();

                Bundle bundle = new Bundle();
                // Asks the gallery screen for multiple selection. Its answer comes back with the
                // result code PreAllImg.result.
                bundle.putBoolean("isMultiselect", true);
                Util.goActivityForResult(mContext, PreAllImg.class, bundle, FILECHOOSER_REQUESTCODE, false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Makes sure the Constants.QC_IMAGE directory exists before any camera file is written into
     * it. The result of mkdirs is not checked.
     */
    private void creatFile() {
        Log.e("creatFile", "creatFile");
        File file = new File(Constants.QC_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the trailing placeholder cell opens the source popup. Taps on photo cells do
            // nothing.
            if (position == imgList.size() - 1) {
                ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_up));
                pop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
            }
        }
    };

    private LinearLayout ll_popup;
    private View contentView;
    private PopupWindow pop = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If any photos are listed, a save prompt appears: "保存" runs submit, and "不保存" returns
            // result code -10. With no photos, -10 is returned at once.
            if (imgList.size() > 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage("是否保存？")
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        })
                        .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Util.goResult(mContext, null, -10);
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                Util.goResult(mContext, null, -10);
            }
            // Returning true consumes the back key, so the default back handling doesn't also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    String photo_path = null;

    @Override
    public void backfinish(View view) {
        if (imgList.size() > 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage("是否保存？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    })
                    .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Util.goResult(mContext, null, -10);
                        }
                    })
                    .create();
            alertDialog.show();
        } else {
            Util.goResult(mContext, null, -10);
        }
    }
}
