/*
 * Previews one upload image slot, described by an ImgUploadField passed in as "data". The user can
 * add or replace its picture from the camera, the device album (PreAllImg) or the project's images
 * (SelectProjectIMGActivity). init decides what to display, builds the source-choice popup and
 * keeps a separately inflated layout as the popup's anchor. onActivityResult updates the field,
 * the preview and RESULTCODE for whichever source answered. Leaving through back_LO or the Back
 * key returns isNative, imgUrl and relativeurl with that code, so the caller can tell whether a
 * new image was chosen.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ImgUploadField;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_pre_report_img)
public class PreReportImgActivity extends BaseActivity {

    @ViewInject(R.id.title_TV)
    private TextView title_TV;
    @ViewInject(R.id.right_TV)
    private TextView right_TV;
    @ViewInject(R.id.imageView)
    private ImageView imageView;
    @ViewInject(R.id.no_img)
    private RelativeLayout no_img;
    @ViewInject(R.id.back_LO)
    private LinearLayout back_LO;

    /**
     * Used both for the camera intent and for PreAllImg; onActivityResult tells the two answers
     * apart by result code, RESULT_OK versus PreAllImg.result.
     */
    private final int FILECHOOSER_REQUESTCODE = 1; // 请求码:拍照或相册选择
    private final int REQUEST_FILE_CODE = 101;
    /**
     * Serves three roles: the request code for SelectProjectIMGActivity, the result code that
     * activity is expected to return, and the RESULTCODE sent back to this activity's caller once
     * an image has been chosen.
     */
    private final int REQUEST_NET_PHOTO = 520;  //位置:选择项目内图片

    String imgUrl;//图片地址

    /**
     * Stays -10 until a new image is picked, so a caller receiving -10 gets the field unchanged;
     * every successful pick in onActivityResult sets it to REQUEST_NET_PHOTO.
     */
    private int RESULTCODE = -10;

    ImgUploadField imgUploadField;

    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View contentView;

    /**
     * Set when the camera is launched, because the captured file is written to this path and
     * onActivityResult reads it from here.
     */
    String photo_path = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        imgUploadField = (ImgUploadField) getIntent().getExtras().getSerializable("data");
        imgUrl = imgUploadField.getUrl();
        title_TV.setText(imgUploadField.getImgName());
        // An imgUrl other than "0" is shown directly. Otherwise a relative URL other than "0" is
        // shown under Constants.IMG_URL. When both are "0", the placeholder appears and the button
        // reads 添加 instead of 更换.
        if (!imgUrl.equals("0")) {
            right_TV.setText("更换");
            x.image().bind(imageView, imgUrl);
        } else {//如果相对地址不为"0" 则加载网络图片
            if (!imgUploadField.getRelativeURL().equals("0")) {
                right_TV.setText("更换");
                x.image().bind(imageView, Constants.IMG_URL + imgUploadField.getRelativeURL());
            } else {
                right_TV.setText("添加");
                no_img.setVisibility(View.VISIBLE);
            }
        }
        // Builds the popup now, so that it exists before any click on right_TV calls
        // showAtLocation on it.
        init();
        // This extra inflated copy of the layout is used only as the anchor view passed to
        // showAtLocation.
        contentView = getLayoutInflater().inflate(
                R.layout.activity_pre_report_img, null);
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LO:
                // The URLs are prefixed with "" so a null value is sent as the text "null" rather
                // than as a null extra.
                Intent i = new Intent();
                i.putExtra("isNative", imgUploadField.isNative());
                i.putExtra("imgUrl", "" + imgUploadField.getUrl());
                i.putExtra("relativeurl", "" + imgUploadField.getRelativeURL());
                Log.e("isNative", imgUploadField.isNative() + " 预览界面返回的类型");
                setResult(RESULTCODE, i);
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.right_TV:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        mContext, R.anim.slide_up));
                pop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same extras and result code as back_LO; other keys go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            i.putExtra("isNative", imgUploadField.isNative());
            i.putExtra("imgUrl", "" + imgUploadField.getUrl());
            i.putExtra("relativeurl", "" + imgUploadField.getRelativeURL());
            Log.e("isNative", imgUploadField.isNative() + " 预览界面返回的类型");
            setResult(RESULTCODE, i);
            AppManager.getAppManager().finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_REQUESTCODE && resultCode == RESULT_OK) {//正常拍照
            if (resultCode == RESULT_OK) { //RESULT_OK = -1

                // photo_path was passed to the camera as EXTRA_OUTPUT, so the photo is taken from
                // that file rather than from data.
                imgUrl = "" + photo_path;
                imgUploadField.setUrl(imgUrl);
                imgUploadField.setNative(true);
                no_img.setVisibility(View.GONE);
                right_TV.setText("更换");
                RESULTCODE = REQUEST_NET_PHOTO;     //返回码
                Log.e("imgUrl", imgUrl + "    imgUrl");
                x.image().bind(imageView, imgUrl);
            }
        } else if (resultCode == PreAllImg.result && resultCode == PreAllImg.result) {
            ArrayList<String> d=data.getStringArrayListExtra("data");
            imgUrl = d.get(0);
            imgUploadField.setUrl(imgUrl);
            imgUploadField.setNative(true);
            no_img.setVisibility(View.GONE);
            right_TV.setText("更换");
            RESULTCODE = REQUEST_NET_PHOTO;     //返回码
            Log.e("imgUrl", imgUrl + "    imgUrl");
            x.image().bind(imageView, imgUrl);
        } else if (requestCode == REQUEST_NET_PHOTO && resultCode == REQUEST_NET_PHOTO) { //项目内图片
            imgUrl = data.getExtras().getString("filelocation");
            // Stripping Constants.IMG_URL recovers the server-relative path, matching how init
            // rebuilds the URL; for example, IMG_URL + "a/b.jpg" becomes "a/b.jpg".
            String relativeurl = imgUrl.replace(Constants.IMG_URL, "");
            Log.e("relativeurl", relativeurl);
            imgUploadField.setRelativeURL(relativeurl);
            imgUploadField.setUrl(imgUrl);
            // Project images stay on the server, so isNative is false here, while camera and album
            // picks set it to true.
            imgUploadField.setNative(false);
            no_img.setVisibility(View.GONE);
            right_TV.setText("更换");
            RESULTCODE = REQUEST_NET_PHOTO;     //返回码,网络地址
            Log.e("imgUrl", imgUrl + "    imgUrl");
            x.image().bind(imageView, imgUrl);
        }


    }

    // 初始化选择图片来源的弹窗
    public void init() {
        // The popup is neither focusable nor closed by outside touches, so closing is left to the
        // click handlers below; each handler dismisses it and clears the slide-up animation
        // started in onClick before doing anything else.
        pop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(
                R.layout.popupwindows_add_report_photo, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        pop.setTouchable(true);
        pop.setFocusable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        TextView photograph = (TextView) view.findViewById(R.id.photograph);
        TextView photofinder = (TextView) view.findViewById(R.id.photofinder);
        TextView photoproject = (TextView) view.findViewById(R.id.project_photo);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        ll_popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is the current time in milliseconds under Constants.QC_IMAGE; for
                // example, a time of 123456 ms gives QC_IMAGE + "123456.jpg".
                photo_path = Constants.QC_IMAGE + String.valueOf(System.currentTimeMillis()) + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(photo_path)));
                Log.e("photo_path", photo_path);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent,FILECHOOSER_REQUESTCODE);
            }
        });
        photofinder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                Bundle bundle = new Bundle();
                // Single selection means the result carries one path, which onActivityResult reads
                // at index 0.
                bundle.putBoolean("isMultiselect", false);
                Util.goActivityForResult(mContext, PreAllImg.class, bundle,FILECHOOSER_REQUESTCODE,false);

            }
        });
        photoproject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // No bundle is passed; the answer is expected to carry "filelocation" with result
                // code REQUEST_NET_PHOTO.
                Util.goActivityForResult(mContext, SelectProjectIMGActivity.class, null, REQUEST_NET_PHOTO,false);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
}
