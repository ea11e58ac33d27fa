/*
 * Registers a user from four fields: phone, name, password and confirmation. A click on the
 * register button runs register(), which checks that no field is empty and that the phone matches
 * isMobileNO before sending anything. The fields are posted as JSON through BaseActivity's
 * HttpPost with the what-code REGISTER_MSG. The reply comes back as a Message to ObjectMessage,
 * which matches that code and maps the server's "error" value to a toast and, for some values, to
 * closing the screen. The two passwords are not compared here; a mismatch is reported by the
 * server as error "4".
 */
package qc.ibeacon.com.qc.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import qc.ibeacon.com.qc.utils.LogUtils;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.registerPhone_ET)private EditText registerPhone_ET;
    @ViewInject(R.id.registerName_ET)private EditText registerName_ET;
    @ViewInject(R.id.registerPW_ET)private EditText registerPW_ET;
    @ViewInject(R.id.confirmPW_ET)private EditText confirmPW_ET;
    @ViewInject(R.id.register_BT)private Button register_BT;
    /**
     * What-code attached to the register request, so ObjectMessage can tell its reply apart by
     * msg.what.
     */
    final int REGISTER_MSG = 520;


    @Override
    protected void init(Bundle savedInstanceState) {

        // The button's clicks go to this activity's onClick, which always calls register, so no
        // view id is checked.
        register_BT.setOnClickListener(this);
    }

    @Override
    protected void ObjectMessage(Message msg) {

        // A null body means the request gave no reply; returning here keeps the cast and log below
        // from running on null.
        if (msg.obj == null){
            SToast("请求失败");
            return;
        }
        Log.e("注册返回数据",(String)msg.obj);
        switch (msg.what){

            case REGISTER_MSG:
                String noticeObj = (String)msg.obj;
                if (noticeObj != null && noticeObj != ""){
                    try {
                        JSONObject obj = new JSONObject((String)msg.obj);
                        String error = obj.getString("error");
                        // "0" (failure) and "1" (success) both close the screen, while "2" to "4"
                        // keep it open so the user can correct the input. Any other value does
                        // nothing, and a JSON error is only printed.
                        if (error.equals("0")){
                            SToast("注册失败");
                            AppManager.getAppManager().finishActivity();
                        }else if (error.equals("1")) {
                            SToast("注册成功");
                            AppManager.getAppManager().finishActivity();
                        }else if (error.equals("2")){
                            SToast("手机号码已注册");
                        }else if (error.equals("3")){
                            SToast("用户名已注册");
                        }else if (error.equals("4")){
                            SToast("两次密码不一致");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogUtils.d("-------------onclick-----------");
        register();
    }

    private void register(){
        String register_phone = registerPhone_ET.getText().toString();
        String register_name = registerName_ET.getText().toString();
        String register_PW = registerPW_ET.getText().toString();
        String confirm_PW = confirmPW_ET.getText().toString();

        // Emptiness is checked before the phone format, so a blank form gets the "不能有空" toast
        // rather than the phone message.
        if (register_phone.isEmpty() || register_name.isEmpty() || register_PW.isEmpty() || confirm_PW.isEmpty()){
            SToast("不能有空");
            return;
        }
        if (isMobileNO(register_phone) == false){
            SToast("手机号码不合法，请输入正确的手机号码");
            return;
        }

        try {
            // These keys are the field names the register endpoint reads; the confirmation is sent
            // so the server can compare it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tel",register_phone);
            jsonObject.put("login_password",register_PW);
            jsonObject.put("username",register_name);
            jsonObject.put("confirmpassword",confirm_PW);
            HttpPost("Home/User/register",jsonObject.toString(),REGISTER_MSG);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //验证手机号码
    public static boolean isMobileNO(String mobiles) {
        // matches() needs the whole string to fit: 11 digits, e.g. "15000000000" and "17000000000"
        // pass, "12000000000" and "1500000000" fail.
        String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // TextUtils.isEmpty is true for both null and "", so neither reaches matches().
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }
}
