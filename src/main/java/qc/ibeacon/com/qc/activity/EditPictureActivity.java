/*
 * Shows one photo from a URL given in the intent and lets the user rotate it left in 90-degree
 * steps, change its category or delete it. init reads the extras and requests the category list.
 * ObjectMessage then binds the picture and fills imgTypeList; it also handles the delete reply and
 * the category chosen in the dialog. Saving bakes the rotation into a new bitmap, writes it to
 * filePath and posts it with typeid and imagesid. Rotation, typeid and isChange are shared by the
 * click handlers, the dialog result and SaveEdit, which both the back key and backfinish call.
 */
package qc.ibeacon.com.qc.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ImgType;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.ProgressDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_edit_picture)
public class EditPictureActivity extends BaseActivity {
    @ViewInject(R.id.img_touch)
    private ImageView img_touch;
    /**
     * Tag for the delete request. It is also the result code handed to Util.goResult after a
     * successful delete or save.
     */
    private final int DELECT_IMG = 520;
    private final int GET_IMG_TYPE_LIST = 521;

    private Bitmap bitmap;
    /**
     * Set to the current Rotation at each save, so a second save turns the original no further.
     */
    private  Matrix matrix = new Matrix();
    /**
     * Degrees of left rotation, always one of 0, -90, -180 or -270. The view shows it through
     * setRotation, while the loaded bitmap stays unturned until a save.
     */
    private float Rotation = 0;
    String imgURL;
    String typeid;
    String imagesid;
    String filetype;
    @ViewInject(R.id.select_type)
    private Button select_type;

    @ViewInject(R.id.edit_button)
    private Button edit_button;
    @ViewInject(R.id.edit_LO)
    private LinearLayout edit_LO;
    String projectid;
    /**
     * Computed once per activity instance, so every save from this screen writes the same file.
     */
    String filePath = Constants.QC_IMAGE + System.currentTimeMillis()+ ".jpeg";
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    ArrayList<ImgType> imgTypeList;
    /**
     * Set by a rotation or a category pick; decides whether leaving the screen asks to save.
     */
    private boolean isChange=false;
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("编辑图片");
        setRight("保存");
        // getExtras() is read for each key, so the starting intent must carry extras; filetype may
        // arrive as the literal text "null".
        projectid = getIntent().getExtras().getString("projectid");
        imgTypeList = new ArrayList<>();
        imgURL=getIntent().getExtras().getString("filelocation");
        typeid=getIntent().getExtras().getString("typeid");
        imagesid=getIntent().getExtras().getString("imagesid");
        filetype=getIntent().getExtras().getString("filetype");
        // The picture is bound only in ObjectMessage's GET_IMG_TYPE_LIST case, so its loading
        // waits on this request.
        HttpGet("Home/Photo/photo_type?projectid="+projectid,GET_IMG_TYPE_LIST);
        // The literal string "null" is shown as the uncategorized label instead of the raw text.
        if ("null".equals(filetype)){
            select_type.setText("未分类");
        }else {
            select_type.setText(filetype);
        }
        }


    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case DELECT_IMG:
                try {
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    // Only error "1" counts as deleted; a parse failure is printed and shows no
                    // toast.
                    if ("1".equals(jsonRoot.getString("error"))) {
                        SToast("操作成功");
                        Util.goResult(mContext, null, DELECT_IMG);
                    } else {
                        SToast("操作失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GET_IMG_TYPE_LIST:
                // Binding runs first and outside the try, so the picture loads even when the
                // category reply fails to parse.
                bindIMG(img_touch,imgURL);
                imgTypeList = new ArrayList<>();
                try {
                    JSONObject jsonRoot = new JSONObject((String) msg.obj);
                    String state = jsonRoot.getString("error");
                    // Only error "1" fills the list; otherwise it stays empty, and the category
                    // button then reports that there is nothing to choose.
                    if ("1".equals(state)) {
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
                break;
            case 1062:// 对话框回调
                // msg.obj is used as an index into imgTypeList. This works because showClickDialog
                // receives the file types built in the same order as the list.
                int whilch = (int) msg.obj;
                isChange=true;
                typeid = imgTypeList.get(whilch).getId();
                select_type.setText(imgTypeList.get(whilch).getFiletype());
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Bakes the on-screen rotation into a new bitmap; the view's setRotation alone
                // never changes the bitmap's pixels.
                Bitmap bmp = ((BitmapDrawable) img_touch.getDrawable()).getBitmap();
                matrix.setRotate(Rotation);
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(),matrix,true);
                // A failed write stops the save only when Rotation is nonzero. At 0, uploadImg
                // attaches no file, so the upload of the ids goes ahead anyway.
                if (!saveImage(rotated) && Rotation != 0) {// the turned picture is uploaded from the file
                    SToast("保存失败，请重试！");
                    break;
                }
                ProgressDialogUtils.showProgressDlg("正在保存中..",mContext);
                uploadImg(new File(filePath));
                break;
            case R.id.select_type:
                // Builds the dialog entries from imgTypeList in order; an empty list shows a toast
                // instead of a dialog.
                String[] types = new String[imgTypeList.size()];
                if (imgTypeList.size()>0){
                    for (int i = 0; i < imgTypeList.size(); i++) {
                        types[i]=imgTypeList.get(i).getFiletype();
                    }
                    showClickDialog(types);
                }else {
                    SToast("无可选择类别");
                }
                break;
            case R.id.edit_button://编辑
                // Toggles the edit panel and colours the button blue while the panel is open.
                if (edit_LO.getVisibility() == View.GONE){
                    edit_LO.setVisibility(View.VISIBLE);
                    edit_button.setTextColor(getResources().getColor(R.color.login_blue));
                } else {
                    edit_LO.setVisibility(View.GONE);
                    edit_button.setTextColor(getResources().getColor(R.color.color_333333));
                }
                break;
            case R.id.img_parent:
                // Tapping the picture area only closes an open panel; it never opens one.
                if (edit_LO.getVisibility() != View.GONE){
                    edit_LO.setVisibility(View.GONE);
                    edit_button.setTextColor(getResources().getColor(R.color.color_333333));
                }
                break;
            case R.id.toleft_rotate://旋转
                isChange=true;
                // Each tap turns the image 90 degrees left and wraps at a full turn: 0, -90, -180,
                // -270, and then -360 becomes 0.
                Rotation = Rotation - 90;
                if (Rotation==-360){
                    Rotation=0;
                }
                img_touch.setRotation(Rotation);
                break;
            case R.id.delete://删除
                showDelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and lets xUtils load url into img with options; onFinished closes
     * the dialog, and onError also shows a toast.
     */
    private void bindIMG(ImageView img, String url) {
        ProgressDialogUtils.showProgressDlg("正在加载图片...", mContext);
        x.image().bind(img, url, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SToast("数据库中无此图片，加载失败...");
            }


            @Override
            public void onCancelled(Callback.CancelledException e) {

            }


            @Override
            public void onFinished() {
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }

    /**
     * Loading and failure placeholders for bindIMG; GIFs are not ignored.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setIgnoreGif(false)// 是否忽略gif图
            .setLoadingDrawableId(R.mipmap.load)
            .setFailureDrawableId(R.mipmap.unload)
            .build();
    /**
     * Writes JPEG at quality 100 to filePath, then recycles the bitmap it was given unless the
     * image view still shows it (createBitmap returns the shown bitmap itself when nothing turns).
     * Returns false when the file could not be written.
     */
    public boolean saveImage(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        boolean saved = false;
        try {
            fileOutputStream = new FileOutputStream(filePath);//保存压缩过的图片
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (!bitmap.isRecycled() && bitmap != ((BitmapDrawable) img_touch.getDrawable()).getBitmap()) {
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            saved = false;
        } finally {
            // Closes the stream when an exception skipped the close in the try; closing a
            // FileOutputStream a second time has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        Log.e("saveImage", "saveImage");
        return saved;
    }

    private void uploadImg(File file) {
        // The project id here comes from preferences keyed by the user id, not from the projectid
        // extra; typeid and imagesid travel in the query.
        RequestParams params = new RequestParams(SharedPreferencesUtil.getString(mContext, "url", "")+"Home/Photo/images_edit?projectid="+SharedPreferencesUtil.getString(mContext, "ProjectID" + SharedPreferencesUtil.getString(mContext, "ID", ""), "")+"&userid="+SharedPreferencesUtil.getString(mContext, "ID", "")+"&typeid="+typeid+"&imagesid="+imagesid);
        // The file is attached only for a nonzero rotation, so an unturned save posts just the
        // query values.
        if (Rotation!=0) {
            params.addBodyParameter("imagename", file.getName());
            params.addBodyParameter("images", file);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Only error "1" is saved and returns DELECT_IMG to the caller.
                Log.e("onFinished","onFinished");
                try {
                    if ("1".equals(new JSONObject(s).getString("error"))) {
                        Util.goResult(mContext, null,DELECT_IMG);
                        SToast("保存成功");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SToast("保存失败，请重试！");
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Prints the failure and shows the same retry toast as a rejected reply.
                throwable.printStackTrace();
                SToast("保存失败，请重试！");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtils.stopProgressDlg();
            }
        });
    }

    private void showDelectDialog() {
        // Confirming sends the delete request, whose reply comes back tagged DELECT_IMG;
        // cancelling sends nothing.
        AlertDialogUtils alertDialog = new AlertDialogUtils(this).builder().setMsg("确定删除?");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpGet("Home/Photo/delete_images?imagesid=" + imagesid, DELECT_IMG);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        alertDialog.show();
    }
    private void showClickDialog(String [] types) {
        getMyDialog("照片类别",types);
    }
    private void SaveEdit() {
        // With no change, the screen leaves through Util.goResult with code 519. With a change,
        // the user is asked first.
        if (isChange){
            AlertDialogUtils alertDialog = new AlertDialogUtils(this).builder().setMsg("是否保存更改?");
            alertDialog.setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
          // Same save steps as the right button, except that the upload starts before the progress
          // dialog is shown.
          Bitmap bmp = ((BitmapDrawable) img_touch.getDrawable()).getBitmap();
                matrix.setRotate(Rotation);
                Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(),matrix,true);
                if (!saveImage(rotated) && Rotation != 0) {
                    SToast("保存失败，请重试！");
                    return;
                }
                    uploadImg(new File(filePath));
                    ProgressDialogUtils.showProgressDlg("正在保存中..",mContext);
                }
            }).setNegativeButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discarding closes the screen through AppManager and uploads nothing.
                    AppManager.getAppManager().finishActivity();
                }
            });
            alertDialog.show();
        }else {
            Util.goResult(mContext,null,519);
        }
    }
    @Override
    public void backfinish(View view) {
        SaveEdit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SaveEdit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
