/*
 * Course training entry screen: init only sets the title, and the start-training button opens
 * CourseTrainDetailActivity, where the session timer runs, passing false to Util.goActivity.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;

/**
 * Name:  CourseTrainingActivity
 * Desc: 课程培训
 */

@ContentView(R.layout.activity_course_training)
public class CourseTrainingActivity extends BaseActivity {

    @ViewInject(R.id.startTraining_BT)
    private Button startTraining_BT;

    @ViewInject(R.id.exam_LL)
    private LinearLayout exam_LL;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("课程培训");
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    /**
     * Matches on view id, so only the start-training button reacts; other ids routed here fall
     * through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startTraining_BT:
                Util.goActivity(this,CourseTrainDetailActivity.class,null,false);
                break;

        }
    }
}
