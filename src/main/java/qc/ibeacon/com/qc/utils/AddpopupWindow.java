/*
 * Drop-down menu anchored under a view with two actions: start the scanner screen for a result
 * under request code 1, or open the invitation-code screen. showPopupWindow toggles the menu. Each
 * item tap dismisses the menu before launching, so the scan result arrives in the activity passed
 * to the constructor.
 */
package qc.ibeacon.com.qc.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.activity.InvitationCodeActivity;
import qc.stub.scanner.CaptureActivity;

/**
 * The "+" menu of the project list: scan a join code (result under request 1) or type an
 * invitation code.
 */
public class AddpopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;

    public AddpopupWindow(Activity activity) {
        // The layout is inflated without a parent and the window is sized to its content; the
        // final true makes the window focusable, so it takes touches and the back key while shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_add, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        // A non-null background lets the platform close the window on outside touches and back
        // presses.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getContentView().findViewById(R.id.add_scan).setOnClickListener(this);
        getContentView().findViewById(R.id.add_code).setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        // A second tap on the anchor while the menu is open closes it instead of showing it again.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(parent);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.add_scan:
                // The hosting activity's onActivityResult must check request code 1 to receive the
                // scan result.
                activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 1);
                break;
            case R.id.add_code:
                Util.goActivity(activity, InvitationCodeActivity.class, null, false);
                break;
        }
    }
}
