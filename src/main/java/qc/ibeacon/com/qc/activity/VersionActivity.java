/*
 * Lets the user pick between two backend servers, formal ("1") and test ("2"), and stores the
 * choice in shared preferences. init restores the saved "isCheck" choice, paints the two row icons
 * and the label, and rewrites the "url" preference to match. Tapping a row only changes the
 * in-memory isCheck and the display. Nothing is saved until the user confirms the dialog opened
 * from the yes button; that sets Constants.IMG_URL, writes "url" and "isCheck", and closes the
 * screen.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.constants.Constants;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.LogUtils;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

/**
 * 切换服务器
 *
 */
@ContentView(R.layout.activity_version)
public class VersionActivity extends BaseActivity {

    @ViewInject(R.id.yes)
    private Button yes;

    @ViewInject(R.id.version_name)
    private TextView version_name;

    @ViewInject(R.id.formal_br)
    private LinearLayout formal;
    @ViewInject(R.id.test_br)
    private LinearLayout test;

    @ViewInject(R.id.formal_iv)
    private ImageView formal_iv;
    @ViewInject(R.id.test_iv)
    private ImageView test_iv;

    /**
     * Current choice, "1" or "2", shared by init, the row listeners and the confirm handler; it
     * stays empty when nothing was saved and no row has been tapped.
     */
    private String isCheck;

    @Override
    protected void init(Bundle savedInstceState) {
        isCheck = SharedPreferencesUtil.getString(VersionActivity.this, "isCheck", "");
        // With no saved choice, the formal row is shown as selected, but isCheck stays empty, so
        // confirming without tapping a row only shows the prompt to pick a server.
        if (isCheck == null || isCheck.isEmpty()) {
            LogUtils.d("----默认服务器----");
            version_name.setText("正式服务器" + isCheck);
            formal_iv.setImageResource(R.mipmap.img_select);
            test_iv.setImageResource(R.mipmap.img_selectdefault);
        } else {
            LogUtils.d("----当前服务器----" + isCheck);
            LogUtils.d("----当前服务器----" + SharedPreferencesUtil.getString(VersionActivity.this, "url", ""));
            // A saved value other than "1" or "2" matches no case, so the icons, the label and
            // "url" are left as they are.
            switch (isCheck) {
                case "1":
                    formal_iv.setImageResource(R.mipmap.img_select);
                    test_iv.setImageResource(R.mipmap.img_selectdefault);
                    version_name.setText("正式服务器");
                    // Rewriting "url" here keeps it in step with the saved choice each time the
                    // screen opens.
                    SharedPreferencesUtil.putString(VersionActivity.this, "url", "http://www.company.example/app.php/");
                    break;
                case "2":
                    formal_iv.setImageResource(R.mipmap.img_selectdefault);
                    test_iv.setImageResource(R.mipmap.img_select);
                    version_name.setText("测试服务器");
                    SharedPreferencesUtil.putString(VersionActivity.this, "url", "http://test.company.example/app.php/");
                    break;
            }
        }
        formal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field and the display change here; the preferences still hold the old
                // choice until the dialog is confirmed.
                isCheck = "1";
                version_name.setText("正式服务器" + isCheck);
                formal_iv.setImageResource(R.mipmap.img_select);
                test_iv.setImageResource(R.mipmap.img_selectdefault);
            }
        });
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCheck = "2";
                version_name.setText("测试服务器" + isCheck);
                formal_iv.setImageResource(R.mipmap.img_selectdefault);
                test_iv.setImageResource(R.mipmap.img_select);
            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes://是否切换服务器
                new AlertDialogUtils(VersionActivity.this).builder().setTitle("提示")
                        .setMsg("是否切换服务器？").setPositiveButton("确认", new View.OnClickListener() {
                    public void onClick(View v) {
                        LogUtils.d("----isCheck----" + isCheck + "--------");
                        // With a choice made, isCheck is saved and the screen closes; with an
                        // empty choice the screen stays open and asks for a selection.
                        if (isCheck != null && !isCheck.isEmpty()) {
                            if (isCheck.equals("1")) {
                                SToast("已切换为====正式服务器====");
                                // IMG_URL is a static field, so code that reads it after this
                                // point sees the new host, while "url" is saved for later
                                // launches.
                                Constants.IMG_URL = "http://www.company.example";
                                SharedPreferencesUtil.putString(VersionActivity.this, "url", "http://www.company.example/app.php/");
                            } else if (isCheck.equals("2")) {
                                Constants.IMG_URL = "http://test.company.example";
                                SharedPreferencesUtil.putString(VersionActivity.this, "url", "http://test.company.example/app.php/");
                                SToast("已切换为====测试服务器====");
                            }
                            SharedPreferencesUtil.putString(VersionActivity.this, "isCheck", isCheck);
                            finish();
                        } else {
                            CToast("请选择服务器");
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
        }
    }
}
