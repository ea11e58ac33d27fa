/*
 * Lets a logged-in user change their password. A tap on the submit button goes through onClick to
 * changePassword, which reads the stored user id and the three text fields and posts them as JSON.
 * The reply comes back to ObjectMessage tagged with CHANGEPASSWORD_MSG. There the server's error
 * code or success flag becomes a toast, and success closes the screen through AppManager.
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import qc.ibeacon.com.qc.R;
import qc.ibeacon.com.qc.base.BaseActivity;
import qc.ibeacon.com.qc.config.AppManager;
import qc.ibeacon.com.qc.utils.SharedPreferencesUtil;

@ContentView(R.layout.activity_changepassword)
public class ChangePasswordActivity extends BaseActivity {
    @ViewInject(R.id.oldPassword_ET)
    private EditText oldPassword_ET;
    @ViewInject(R.id.newPassword_ET)
    private EditText newPassword_ET;
    @ViewInject(R.id.confirmNewPassword_ET)
    private EditText confirmNewPassword_ET;
    @ViewInject(R.id.changePasswordSubmit_BT)
    private Button changePasswordSubmit_BT;


    /**
     * What-codes that tag replies. CHANGEPASSWORD_MSG is the value changePassword hands to
     * HttpPost, so the matching case in ObjectMessage must use the same constant.
     */
    final int CHANGEPASSWORD_MSG = 123 ;
    final int CHANGEPASSWORD_INFO = 123456 ;
    /**
     * Holds the raw reply text only when a message arrives tagged CHANGEPASSWORD_INFO; nothing in
     * this class reads it back.
     */
    private String info;


    @Override
    protected void init(Bundle savedInstanceState) {
        // Only the submit button is wired, and onClick dispatches on the view id.
        changePasswordSubmit_BT.setOnClickListener(this);
    }

    @Override
    protected void ObjectMessage(Message msg) {
        // A null payload is reported as a failed request before any what-code is examined, so the
        // null checks inside the cases never see null.
        if(msg.obj == null){
            SToast("请求失败");
        }else {
            Log.e("修改密码返回数据", (String) msg.obj);
            switch (msg.what){
                case CHANGEPASSWORD_INFO:
                    if(msg.obj == null  ||  msg.obj.equals("")){

                    }else {
                        info  = new String();
                        info = (String) msg.obj ;
                    }
                    break;
                case CHANGEPASSWORD_MSG:
                    if(msg.obj == null  ||  msg.obj.equals("")){

                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            // An "error" key is checked before "success". Codes 0, 3 and 4 show
                            // failure, wrong old password and mismatched passwords. Any other
                            // error code shows nothing and leaves the screen open.
                            if (jsonObject.has("error")) {
                                String error = jsonObject.getString("error");
                                if (error.equals("0")) {
                                    SToast("修改失败");
                                } else if (error.equals("3")) {
                                    SToast("原密码不正确");
                                } else if (error.equals("4")) {
                                    SToast("两次密码不一致");
                                }
                            } else if (jsonObject.has("success")) {
                                SToast("修改成功");
                                // Only the success branch leaves the screen; on every error toast
                                // the user stays to correct the fields.
                                AppManager.getAppManager().finishActivity();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changePasswordSubmit_BT:
                changePassword();
                break;
        }
    }

    //修改密码
    private void changePassword(){
        String userid = SharedPreferencesUtil.getString(mContext,"ID","");
        Log.e("用户信息",userid);
        String oldpassword = oldPassword_ET.getText().toString();
        String password = newPassword_ET.getText().toString();
        String confirmpassword = confirmNewPassword_ET.getText().toString();
        // All four values must be non-empty. The user id comes from preferences under "ID", so a
        // missing login also ends in the empty-field toast. The new and confirmed passwords are
        // not compared here; the server reports a mismatch as error 4.
        if(!userid.isEmpty() && !oldpassword.isEmpty() && !password.isEmpty() && !confirmpassword.isEmpty()){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid",userid);
                jsonObject.put("oldpassword",oldpassword);
                // The new password is sent under the key login_password, alongside the separate
                // confirmpassword value.
                jsonObject.put("login_password",password);
                jsonObject.put("confirmpassword",confirmpassword);

                HttpPost("Home/User/password_edit",jsonObject.toString(),CHANGEPASSWORD_MSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            SToast("不能有空！！！");
        }

    }
}
