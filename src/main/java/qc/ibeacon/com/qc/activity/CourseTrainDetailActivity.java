/*
 * Runs a training session timer: a Handler ticks once a second, adds one to time, shows it in
 * time_TV as HH:MM:SS and then posts the next tick itself. init starts the loop and onDestroy
 * removes the pending tick. Leaving goes through a confirmation dialog: the end-training button,
 * backfinish and the hardware Back key all call ExitTips, whose positive button finishes the
 * activity through AppManager. The attend-exam button opens CourseExamActivity with no dialog.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.AlertDialogUtils;
import qc.ibeacon.com.qc.utils.Util;

@ContentView(R.layout.activity_course_train_detail)
public class CourseTrainDetailActivity extends BaseActivity {

    @ViewInject(R.id.time_TV)
    private TextView time_TV;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ObjectMessage(msg);
            super.handleMessage(msg);
        }
    };
    /**
     * Seconds elapsed since the clock started, kept across ticks and formatted by timeShow.
     */
    private long time = 0;
    private final int MSG_TIME = 132;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("课程培训");
        // Starts the training clock with its first tick one second after init. The tick handler
        // posts the next one, so counting continues until onDestroy removes the pending tick.
        handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
    }

    @Override
    protected void onDestroy() {
        // Dropping the queued tick stops the loop; without it the Handler would go on posting and
        // setting time_TV after the screen is gone.
        handler.removeMessages(MSG_TIME);
        super.onDestroy();
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIME:
                time++;
                time_TV.setText(timeShow(time));
                // Posting the next tick only after handling this one keeps a single tick queued at
                // a time; because each delay starts from handling time, the count can fall
                // slightly behind wall time.
                handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endTraining_BT:
                ExitTips();
                break;
            case R.id.attendExam_BT:
                Util.goActivity(this, CourseExamActivity.class, null, false);
                break;
        }
    }

    /**
     * Same zero-padding as the exam clock: 59 seconds gives "00:00:59" and 3600 gives "01:00:00".
     */
    public String timeShow(long time) {
        String hh, mm, ss;
        if ((int) (time / 3600) > 9) {
            hh = String.valueOf((int) (time / 3600));
        } else {
            hh = "0" + String.valueOf((int) (time / 3600));
        }
        if ((int) ((time % 3600) / 60) > 9) {
            mm = String.valueOf((int) ((time % 3600) / 60));
        } else {
            mm = "0" + String.valueOf((int) ((time % 3600) / 60));
        }
        if ((int) ((time % 3600) % 60) > 9) {
            ss = String.valueOf((int) ((time % 3600) % 60));
        } else {
            ss = "0" + String.valueOf((int) ((time % 3600) % 60));
        }
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * Sends this back action through ExitTips so it needs the same confirmation as the other
     * exits.
     */
    @Override
    public void backfinish(View view) {
        ExitTips();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key also shows the exit dialog, and is consumed so the screen stays until the
        // user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void ExitTips() {

        AlertDialogUtils alertDialogUtils = new AlertDialogUtils(this).builder().setMsg("是否退出培训").setTitle("提示").setPositiveButton("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.getAppManager().finishActivity();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alertDialogUtils.show();
    }
}
