/*
 * Edits one report item: its score, remark and up to five photos, seeded from the serializable
 * ReportField in the "data" extra. Photos are kept in list as ImgUploadField slots. Server images
 * have isNative false and a relative URL. A trailing placeholder (native, url "0") is added while
 * fewer than five exist. Images picked in PreReportImgActivity replace the slot at markPosition.
 * Saving, from the right button or the back dialog, checks the score and posts a multipart form
 * with url1..url5 and image1..image5 to Home/Qcreport/detail_save. On success it returns the score
 * to the caller with result code 520. isChange records any edit and decides whether leaving asks
 * for confirmation.
 */
package qc.ibeacon.com.qc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.ReportFieldIMGAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.bean.ImgUploadField;
import qc.ibeacon.com.qc.bean.ReportField;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_report_field)
public class ReportFieldActivity extends BaseActivity {
    @ViewInject(R.id.score)
    private EditText ET_score;
    @ViewInject(R.id.remark)
    private EditText ET_remark;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.tv_full_score)
    private TextView tv_full_score;
    ReportFieldIMGAdapter reportFieldIMGAdapter;
    /**
     * Index of the photo row last tapped; onActivityResult places the returned image there.
     */
    private int markPosition = 0; //保存listview中条目位置
    ArrayList<ImgUploadField> list;
    ReportField reportField;
    /**
     * 520 is both the request code for the photo screen and the result code this activity returns
     * on a successful save; 521 is a handler message for selecting the score text.
     */
    private final int ADD_IMG_REQUESTCODE = 520,CHANGE_SELECTION = 521;
    /**
     * Full score for the item, the upper bound of a valid score.
     */
    private int qc_score = 0;
    /**
     * isChange is set by focus changes and photo taps; firstUpload makes the list trimming and
     * padding in upLoad run only on the first save.
     */
    private boolean isChange = false,firstUpload = true;


    @Override
    protected void init(Bundle savedInstanceState) {
        setRight("保存");
        list = new ArrayList<>();
        reportField = (ReportField) getIntent().getExtras().getSerializable("data");
        setTitle(reportField.getQc_item());
        // Missing values arrive as the literal string "null" and are shown as empty fields.
        if ("null".equals(reportField.getRemark())){
            ET_remark.setText("");
        }else {
            ET_remark.setText(reportField.getRemark());
        }

        if ("null".equals(reportField.getScore())){
            ET_score.setText("");
        }else {
            ET_score.setText(reportField.getScore());
            // Here both the saved score and the full score must parse as integers; a score below
            // the full mark is shown in red, otherwise in grey.
            if (Integer.valueOf(reportField.getScore()) < Integer.valueOf(reportField.getQc_score())){
                ET_score.setTextColor(getResources().getColor(R.color.color_ff3f40));
            }else {
                ET_score.setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
        try {
            // An unparseable full score counts as 0, so compareScore then accepts only a score of
            // 0, and the colours of a typed score compare with 0.
            qc_score = Integer.parseInt(reportField.getQc_score()) ;
        }catch (Exception e){
            qc_score = 0;
        }
        tv_full_score.setText(reportField.getQc_score());

        // The five server pictures are added in order pic1..pic5, so list positions match the
        // server slots until empty ones are removed below.
        ImgUploadField pic1 = new ImgUploadField();
        pic1.setNative(false);
        pic1.setRelativeURL(reportField.getPic1());
        list.add(pic1);
        ImgUploadField pic2 = new ImgUploadField();
        pic2.setNative(false);
        pic2.setRelativeURL(reportField.getPic2());
        list.add(pic2);
        ImgUploadField pic3 = new ImgUploadField();
        pic3.setNative(false);
        pic3.setRelativeURL(reportField.getPic3());
        list.add(pic3);
        ImgUploadField pic4 = new ImgUploadField();
        pic4.setNative(false);
        pic4.setRelativeURL(reportField.getPic4());
        list.add(pic4);
        ImgUploadField pic5 = new ImgUploadField();
        pic5.setNative(false);
        pic5.setRelativeURL(reportField.getPic5());
        list.add(pic5);

        // After a removal the next element shifts into index k, so k-- makes the loop check that
        // index again. For example, with pictures [A, "", "", D, "null"], index 1 is removed, then
        // the "" that moved into index 1 is removed, leaving [A, D].
        for (int k = 0 ; k < list.size() ; k++){
            Log.e("list.get(k).getUrl()",list.get(k).getRelativeURL());
            if ("".equals(list.get(k).getRelativeURL()) || "null".equals(list.get(k).getRelativeURL())){
                list.remove(k);
                k--;
            }
        }
        // The placeholder row is added only while there is room for another photo, and it is
        // always last.
        if (list.size()<5){
            ImgUploadField i = new ImgUploadField();
            i.setNative(true);
            i.setUrl("0");
            list.add(i);
        }

        Log.e("添加完数据", list.size() + " 添加完数据 ");
        reportFieldIMGAdapter = new ReportFieldIMGAdapter(list,mContext);
        listView.setAdapter(reportFieldIMGAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Either gaining or losing focus sets isChange, so just entering the remark field makes
        // leaving ask about saving.
        ET_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isChange = true;
            }
        });
        ET_score.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isChange = true;
                if (hasFocus)
                {
                    // Posts CHANGE_SELECTION to the handler, where ObjectMessage selects the whole
                    // score so typing replaces it.
                    Message m = handler.obtainMessage();
                    m.what = CHANGE_SELECTION;
                    handler.sendMessageAtTime(m, 100);
                }
            }
        });
        ET_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // An empty score shows the hint, a score below the full score turns red, and one
               // equal to it turns grey. A score above the full score keeps its current colour;
               // upLoad rejects it later.
               if (ET_score.getText().toString().isEmpty()){//分数有为空的情况，此时定义的分数小于标准，则变成其他颜色
                   ET_score.setHint("(须在标准分范围内)");
               }else if (Integer.valueOf(ET_score.getText().toString()) < qc_score){
                   ET_score.setTextColor(getResources().getColor(R.color.color_ff3f40));
               }else if (Integer.valueOf(ET_score.getText().toString()) == qc_score){
                   ET_score.setTextColor(getResources().getColor(R.color.color_666666));
               }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            // A JSON reply with "error" of "1" continues through Util.goResult with code 520.
            // Whatever the outcome, the server's "msg" is toasted first.
            case 1:
                try {
                    JSONObject jsonRoot = new JSONObject(((String) msg.obj));
                    SToast(jsonRoot.getString("msg"));
                    if ("1".equals(jsonRoot.getString("error"))){
                        Util.goResult(mContext,null,ADD_IMG_REQUESTCODE);
                    }
                } catch (Exception e) {
                    SToast("返回数据异常");
                    e.printStackTrace();
                }
                break;
            case CHANGE_SELECTION:
                ET_score.selectAll();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right://提交资料
                upLoad();
                break;
        }
    }

    /**
     * Returns true when the score is outside 0..qc_score. Text that does not parse is toasted and
     * counts as 0, so it returns false. With qc_score 10: "12" gives true, "7" gives false, "abc"
     * gives false after the toast.
     */
    private boolean compareScore(String sc) {
        int et_score = 0;
        try {
            et_score = Integer.parseInt(sc);
        } catch (Exception e) {
            SToast("填写必须为数字" );
        }
        if (et_score >= 0 && et_score <= qc_score) {
            return false;
        }
        return true;
    }

    /**
     * 添加相数据的监听事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            isChange = true;
            markPosition = position;
            Bundle bundle = new Bundle();
            // The label is 1-based, so row 0 is passed to the preview screen as "照片1".
            list.get(position).setImgName("照片" + (position+1));
            bundle.putSerializable("data", list.get(position));
            Log.e("进来前url", list.get(position).getUrl());
            Util.goActivityForResult(mContext, PreReportImgActivity.class,bundle, ADD_IMG_REQUESTCODE, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", requestCode + "   requestCode");
        //接收从细节页传回来的数据
        if (requestCode == ADD_IMG_REQUESTCODE && resultCode == ADD_IMG_REQUESTCODE) {
            ImgUploadField imgUploadField = new ImgUploadField();
            imgUploadField.setNative(data.getBooleanExtra("isNative", false));
            imgUploadField.setUrl(data.getStringExtra("imgUrl"));
            imgUploadField.setRelativeURL(data.getStringExtra("relativeurl"));
            Log.e("getUrl", imgUploadField.getUrl());
            Log.e("markPosition", "" + markPosition);
            Log.e("list.size()-1", (list.size() - 1) + "");

            // A tapped row other than the last is replaced in place. The last row is the
            // placeholder, or the fifth image when the list is full, and is filled only when a
            // real URL came back. With [A, placeholder] and markPosition 1, a new image B gives
            // [A, B, placeholder].
            if (markPosition < list.size() - 1) {//如果不为点击的最后一条
                list.remove(markPosition);
                list.add(markPosition, imgUploadField);
            } else if (imgUploadField.getUrl() != null && !"".equals(imgUploadField.getUrl()) && !"点击添加图片".equals(imgUploadField.getUrl())) {//先移除"点击添加图片"
                // A full list holds four images and the placeholder at index 4; replacing index 4
                // gives five images and no placeholder, so no further photos can be added.
                if (list.size() == 5) {
                    list.remove(4);
                    list.add(imgUploadField);
                } else {
                    list.add(list.size() - 1, imgUploadField);
                }
            }
            reportFieldIMGAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through saveEdit instead of closing directly and is consumed; other keys go on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes through saveEdit and is consumed, so only the dialog or the save
            // callback closes the screen.
            saveEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void backfinish(View view) {
        // The title bar's back control follows the same path as the hardware Back key.
        saveEdit();
    }

    private void saveEdit() {
        // With changes, a dialog offers saving, which runs the same checks as the save button, or
        // discarding, which closes without saving. Without changes the screen closes at once.
        if (isChange) {
            AlertDialogUtils alertDialog = new AlertDialogUtils(ReportFieldActivity.this).builder()
                    .setMsg("是否保存更改?")
                    .setPositiveButton("保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upLoad();
                        }
                    }).setNegativeButton("放弃", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppManager.getAppManager().finishActivity();
                        }
                    });
            alertDialog.show();
        } else {
            AppManager.getAppManager().finishActivity();
        }
    }

    /**
     * 上传数据
     */
    private void upLoad() {
        if (ET_score.getText().toString().isEmpty()) {
            SToast("请填写分数");
        } else if (compareScore(ET_score.getText().toString().trim())  && "1".equals(reportField.getIs_qcdata())) {
            SToast("分数须在标准分内");
        }else {
            if (firstUpload){ //如果是第一次提交，则规则空图片集合
                firstUpload = false;
                // On the first save a trailing placeholder is dropped, and the list is padded with
                // new ImgUploadField objects up to five, so the loop below can read indices 0 to
                // 4. The progress maximum is the number of real images, at least 1. For example,
                // [A, placeholder] becomes [A], uses a maximum of 1, then gains four padding
                // slots. Later saves reuse the list as the first save left it.
                if (list.get(list.size() - 1).getRelativeURL().equals("0") && list.get(list.size() - 1).isNative() && list.get(list.size() - 1).getUrl().equals("0")) {
                    list.remove(list.size() - 1); //已经有不能添加的图片在末尾，所以在上传时需要进行减1处理
                    showProcessBarDialog("正在保存", list.size() < 1 ? 1 : list.size());
                    int count = 5 - list.size();
                    for (int k = 0 ; k < count ; k++){
                        list.add(new ImgUploadField());
                    }
                }else {
                    showProcessBarDialog("正在保存", list.size() >= 1 ? list.size() : 1);
                }
            }else {
                showProcessBarDialog("正在保存", list.size() >= 1 ? list.size() : 1);
            }

            RequestParams requestParams = new RequestParams(SharedPreferencesUtil.getString(mContext,"url","") + "Home/Qcreport/detail_save");
            requestParams.addBodyParameter("projectid", reportField.getProjectid());//项目ID
            requestParams.addBodyParameter("reportid", reportField.getReportid());//报告ID
            requestParams.addBodyParameter("detailid", reportField.getId());//项目下的ID
            requestParams.addBodyParameter("is_qcdata", reportField.getIs_qcdata());//是否为标准无需判断分数
            requestParams.addBodyParameter("userid", SharedPreferencesUtil.getString(mContext, "ID", ""));//登录用户的iD
            requestParams.addBodyParameter("score", ET_score.getText().toString().trim());//分数
            requestParams.addBodyParameter("remark", ET_remark.getText().toString().trim());//备注

            // Each of the five slots sends a url/image pair. An empty slot sends both blank. A
            // locally picked file (native, url not "0") is sent as the image part. Anything else
            // is a server image and is sent by its relative URL.
            for (int i = 0; i < 5; i++) {
                if(list.get(i).getUrl().equals("0") && list.get(i).isNative() && list.get(i).getRelativeURL().equals("0")){//判断图片、relative、bool 都为 0
                    requestParams.addBodyParameter("url" + (i + 1), "");
                    requestParams.addBodyParameter("image" + (i + 1), "");
                    Log.e("数据为空",list.get(i).getUrl() + "   " + list.get(i).isNative() );
                }else if (list.get(i).isNative() && !list.get(i).getUrl().equals("0")){
                    Log.e("本地图片",list.get(i).getUrl() + "   " + list.get(i).isNative() );
                    requestParams.addBodyParameter("url" + (i + 1), "");
                    requestParams.addBodyParameter("image" + (i + 1), new File(list.get(i).getUrl()));
                }else {
                    Log.e("网络图片", list.get(i).getRelativeURL() + "   " + list.get(i).isNative());
                    requestParams.addBodyParameter("url" + (i + 1), list.get(i).getRelativeURL());
                    requestParams.addBodyParameter("image" + (i + 1), "");
                }
            }
            x.http().post(requestParams, new Callback.ProgressCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.e("上传返回的数据", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // An error value of "0" keeps the screen open with the server's message.
                        // Any other value returns the trimmed score under "score" with result code
                        // 520 and closes.
                        if ("0".equals(jsonObject.getString("error"))) {
                            SToast(jsonObject.getString("msg"));
                        } else {
                            Log.e("成功返回数据", s);
                            SToast("保存成功");
                            Intent intent = new Intent();
                            if (ET_score.getText().toString().trim() == "" || ET_score.getText().toString().trim() == null) {
                                intent.putExtra("score", "0");
                            } else {
                                intent.putExtra("score", ET_score.getText().toString().trim());
                            }
                            setResult(ADD_IMG_REQUESTCODE, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        SToast("解析JSON出错");
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    SToast("保存失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the progress dialog opened above is always
                    // dismissed.
                    dismissProcessBarDialog();
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // current is the amount done out of total; the long literal keeps 100 * current
                    // from overflowing, e.g. 250 of 1000 bytes gives 25.
                    setDialogProcess((int) (100l * current / total));
                }
            });
        }
    }

}
