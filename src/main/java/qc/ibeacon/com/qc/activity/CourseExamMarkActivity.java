/*
 * Shows an exam result screen: init writes today's date as yyyy-MM-dd into date_TV and sets the
 * RoundProgressBar's progress from the number already in examMark_TV. The title-bar right button
 * opens a ShareSDK one-key share panel filled in by showShare, and the exam mark button shows a
 * toast. No Handler messages are used here, so ObjectMessage is empty.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.widget.RoundProgressBar;

@ContentView(R.layout.activity_course_exam_mark)
public class CourseExamMarkActivity extends BaseActivity {

    @ViewInject(R.id.date_TV)
    private TextView date_TV;
    @ViewInject(R.id.examMark_RPB)
    private RoundProgressBar examMark_RPB;
    @ViewInject(R.id.examMark_TV)
    private TextView examMark_TV;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("考试成绩");
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date_TV.setText(dateFormat.format(date));
        // Integer.valueOf throws NumberFormatException unless the text holds an optional sign and
        // digits only, so an empty or non-numeric mark text stops init here.
        examMark_RPB.setProgress(Integer.valueOf(examMark_TV.getText().toString()));
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                showShare();
                break;
            case R.id.examMark_BT:
                Toast.makeText(this,"23333333",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showShare() {
        // The SDK is initialized on each share request, right before the OnekeyShare builder is
        // configured and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("标题");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // Link for the shared content itself, set apart from the title link above.
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(this);
    }
}
