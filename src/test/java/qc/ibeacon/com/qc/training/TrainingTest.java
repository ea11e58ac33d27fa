/*
 * Walks the training flow from course selection through a timed training session and the exam to
 * the score screen, advancing the main looper's clock to drive the on-screen timers. Leaving a
 * session and finishing the exam are each checked to stop their clock: destroyed() runs onDestroy
 * by hand and then requires that the screen's handler holds no message 132. A second test starts
 * three screens directly and checks their first state.
 */
package qc.ibeacon.com.qc.training;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import qc.ibeacon.com.qc.AppTest;
import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.CourseExamActivity;
import qc.ibeacon.com.qc.activity.CourseExamMarkActivity;
import qc.ibeacon.com.qc.activity.CourseSelectActivity;
import qc.ibeacon.com.qc.activity.CourseTrainDetailActivity;
import qc.ibeacon.com.qc.activity.CourseTrainingActivity;
import qc.ibeacon.com.qc.activity.TestTimeActivity;
import qc.ibeacon.com.qc.activity.UrlActivity;
import qc.ibeacon.com.qc.selrerix.MessageAvtivity;
import qc.ibeacon.com.qc.widget.RoundProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainingTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by n seconds, running every task that falls due, which is
     * what moves the screens' clocks: after seconds(3) the training time reads 00:00:03.
     */
    private static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    /**
     * Returns the exit question, which must be the latest dialog, still showing, with the message
     * 是否退出培训; it is a support-library AlertDialog, so the cast fails for a framework one.
     */
    private static android.support.v7.app.AlertDialog question() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals("是否退出培训", message.getText().toString());
        return (android.support.v7.app.AlertDialog) dialog;
    }

    /**
     * Either button must dismiss the question; idle() runs the work the click queued before that
     * is checked.
     */
    private static void press(android.support.v7.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** The system destroys a finished screen: its clock leaves no tick behind. */
    private static void destroyed(Activity screen, Handler clock) {
        assertTrue(screen.isFinishing());
        // Under Robolectric finish() only marks the screen finishing, so onDestroy is invoked here
        // through Instrumentation before the handler is inspected.
        new Instrumentation().callActivityOnDestroy(screen);
        assertFalse(clock.hasMessages(132));
    }

    @Test
    public void trainingRunsFromCourseToScore() throws Exception {
        CourseSelectActivity select = start(CourseSelectActivity.class);
        assertEquals("ccc", text(select, R.id.right));
        click(select, R.id.right);
        CourseTrainingActivity training = (CourseTrainingActivity) follow(select);
        assertEquals("课程培训", text(training, R.id.title));

        // Leaving asks first: Back only shows the question, Cancel keeps training, OK closes.
        click(training, R.id.startTraining_BT);
        CourseTrainDetailActivity detail = (CourseTrainDetailActivity) follow(training);
        seconds(3);
        assertEquals("00:00:03", text(detail, R.id.time_TV));
        // Back is dispatched as a down and an up event, as a real key press arrives; only the
        // question may follow, and the screen must survive Cancel.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        press(question(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.isFinishing());
        click(detail, R.id.endTraining_BT);
        press(question(), DialogInterface.BUTTON_POSITIVE);
        destroyed(detail, detail.handler);

        // Training again, then the exam: it refuses to go on without an answer.
        click(training, R.id.startTraining_BT);
        detail = (CourseTrainDetailActivity) follow(training);
        click(detail, R.id.attendExam_BT);
        CourseExamActivity exam = (CourseExamActivity) follow(detail);
        seconds(2);
        assertEquals("00:00:02", text(exam, R.id.examTime_TV));
        click(exam, R.id.exam_BT);
        // Without a chosen answer the exam toasts 请选择答案 and starts no next screen; after answer_RB
        // it toasts the chosen answer, finishes and leads to the score screen.
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(exam));
        click(exam, R.id.answer_RB);
        click(exam, R.id.exam_BT);
        assertEquals("A", ShadowToast.getTextOfLatestToast());
        destroyed(exam, exam.handler);

        CourseExamMarkActivity mark = (CourseExamMarkActivity) follow(exam);
        // The score screen shows today's date as yyyy-MM-dd and a score of 0 in both the text and
        // the ring.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(mark, R.id.date_TV));
        assertEquals("0", text(mark, R.id.examMark_TV));
        RoundProgressBar ring = (RoundProgressBar) mark.findViewById(R.id.examMark_RPB);
        assertEquals(0, ring.getProgress());
        ring.setProgress(60); // a second score on the same ring
        assertEquals(60, ring.getProgress());
        click(mark, R.id.right);
        // The share button is expected to show the framework AlertDialog built by the OnekeyShare
        // stub, whose message is the text and url joined by a newline.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals("我是分享文本\nhttp://sharesdk.cn", shadowOf(share).getMessage().toString());
    }

    @Test
    public void screensNothingStartsOpen() {
        // These screens are started directly and checked only for their initial texts, and
        // TestTimeActivity's textView3 for opening a date picker.
        UrlActivity url = start(UrlActivity.class);
        assertEquals("正式服务器", text(url, R.id.one));
        assertEquals("测试服务器", text(url, R.id.two));

        TestTimeActivity time = start(TestTimeActivity.class);
        click(time, R.id.textView3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        MessageAvtivity message = start(MessageAvtivity.class);
        assertEquals("返回", text(message, R.id.titleImage_IV));
    }
}
