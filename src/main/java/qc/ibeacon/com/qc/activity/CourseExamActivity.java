/*
 * Runs an exam screen where a once-a-second Handler tick counts elapsed seconds in time and shows
 * them as HH:MM:SS in examTime_TV, while the radio group stores the label of the chosen option in
 * answer. The tick loop keeps itself going: init posts the first message, ObjectMessage handles it
 * and calls timing to post the next, and onDestroy removes any pending one. Pressing the exam
 * button needs a chosen answer, then shows it in a toast and opens CourseExamMarkActivity, passing
 * true to Util.goActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;

/**
 * Name:  CourseExamActivity
 * Desc: 考试
 */

@ContentView(R.layout.activity_course_exam)
public class CourseExamActivity extends BaseActivity {

    @ViewInject(R.id.examTime_TV)
    private TextView examTime_TV;
    @ViewInject(R.id.exam_RG)
    private RadioGroup exam_RG;
    @ViewInject(R.id.answer_RB)
    private RadioButton answer_RB;

    /**
     * Forwards every message to ObjectMessage on the thread whose Looper was current when the
     * field was set up, which for an Activity is the main thread, so the view updates in the tick
     * are allowed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ObjectMessage(msg);
            super.handleMessage(msg);
        }
    };

    /**
     * Elapsed seconds since the clock started; it goes up by one per tick and is never reset while
     * the screen lives.
     */
    private long time = 0;
    /**
     * Label of the checked radio button; an empty string means nothing has been chosen yet, which
     * onClick rejects.
     */
    private String answer = "";
    /**
     * Shared what code for sending, handling and removing ticks; removeMessages in onDestroy
     * matches on this same value.
     */
    private final int MSG_TIME = 132;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("考试");
        // Starts the exam clock with its first tick one second after init. Each handled tick posts
        // the next one, so the count keeps going until onDestroy removes the pending tick.
        handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
        exam_RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the checked button so its visible label, not its id, becomes the stored
                // answer.
                RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                answer = radioButton.getText().toString();
            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIME:
                time++;
                examTime_TV.setText(timeShow(time));
                timing();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exam_BT:
                // Submitting without a choice only shows a prompt and keeps the user on this
                // screen.
                if (answer.isEmpty()) {
                    Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, answer, Toast.LENGTH_SHORT).show();
                Util.goActivity(this, CourseExamMarkActivity.class, null, true);
                break;
        }
    }

    public void timing() {
        handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_TIME);
        super.onDestroy();
    }

    /**
     * Formats epoch milliseconds with the default time zone and locale; hh is SimpleDateFormat's
     * 12-hour field, so 13:05:00 prints as 01:05:00.
     */
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm:ss");
        return sf.format(d);
    }

    /**
     * Splits a second count into zero-padded parts, e.g. 3725 gives 3725/3600 = 1 as "01",
     * (3725%3600)/60 = 2 as "02", 125%60 = 5 as "05", so "01:02:05"; hours are not capped, so
     * 360000 shows "100:00:00".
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
}
