/*
 * Course selection screen: init sets the title, labels the title-bar right button and attaches an
 * item-click listener to the course list. Tapping the right button opens CourseTrainingActivity,
 * passing false to Util.goActivity, where the exam screen passes true.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.adapter.CourseAdapter;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.utils.Util;
import qc.ibeacon.com.qc.widget.SilderListView;

/**
 * Name:  CourseSelectActivity
 * Desc: 课程选择
 */

@ContentView(R.layout.activity_course_select)
public class CourseSelectActivity extends BaseActivity {

    @ViewInject(R.id.course_lv)
    private SilderListView course_lv;

    private CourseAdapter courseAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("课程选择");
        setRight("ccc");
        course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void ObjectMessage(Message msg) {

    }

    /**
     * Matches on view id, so only the right title-bar button reacts and other ids routed here fall
     * through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                Util.goActivity(this, CourseTrainingActivity.class, null, false);
                break;
        }
    }
}
