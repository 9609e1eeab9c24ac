/*
 * Binds a phone number to an account using a code delivered in the launch extras. initParam reads
 * that code, and initData sets a light status bar and wires the views. Tapping rl_code checks the
 * number, starts a 60-second countdown and asks the server for an SMS code. The button validates
 * phone and SMS code, then calls bindPhone with phone, SMS code and the launch code. On a non-null
 * result the user data is stored, MainActivity opens and this screen finishes; both requests are
 * added to the base activity's compositeDisposable.
 */
package com.calvenor.app.login.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvenor.app.MainActivity;
import com.calvenor.app.R;
import com.calvenor.app.api.ApiService;
import com.calvenor.app.bean.ResultBean;
import com.calvenor.app.login.model.BindingPhoneNumberModel;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.LoginEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.network.RxCallBack;
import com.calvenor.basemvvm.network.RxUtil;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.common.util.StatusBarUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("CheckResult")
public class BindingPhoneNumberActivity extends BRBaseActivity<ViewDataBinding, BindingPhoneNumberModel> {

    private EditText edit_phone;
    private EditText et_code;
    private RelativeLayout rl_code;
    private TextView tv_get_code;
    private Button button;

    private CountDownTimer timer;
    /**
     * Taken from the "code" extra; it stays null when the extra is missing or empty and is then
     * sent to bindPhone as null.
     */
    private String code;


    @Override
    public void initParam() {
        Bundle bundle = getIntent().getExtras();
        // An empty string is treated the same as a missing extra.
        if (bundle!=null && !TextUtils.isEmpty(bundle.getString("code"))){
            code = bundle.getString("code");
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        StatusBarUtil.setLightMode(this);
        initView();
    }

    private void initView() {
        edit_phone = findViewById(R.id.edit_phone);
        et_code = findViewById(R.id.et_code);
        rl_code = findViewById(R.id.rl_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        button = findViewById(R.id.button);

        //登录
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is shown, e.g. an empty number is
                // reported before the SMS code is looked at.
                if (TextUtils.isEmpty(edit_phone.getText().toString())){
                    ToastUtils.showShort("请输入手机号码！");
                }else if (!RegexUtils.isMobileSimple(edit_phone.getText().toString())){
                    ToastUtils.showShort("请输入正确的手机号码！");
                }else if (TextUtils.isEmpty(et_code.getText().toString())){
                    ToastUtils.showShort("请输入验证码！");
                }else {
                    // code may still be null here; see initParam.
                    setBindPhone(edit_phone.getText().toString(),et_code.getText().toString(),code);
                }
            }
        });

        //获取验证码
        rl_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the number's format is checked before a code is requested.
                if (RegexUtils.isMobileSimple(edit_phone.getText().toString())){
                    getVerifyCode(edit_phone.getText().toString());
                }else {
                    ToastUtils.showShort("请输入正确的手机号码！");
                }
            }
        });

    }

    private void getVerifyCode(String phone_number) {
        // The countdown starts before the request, and fail only shows the message, so rl_code
        // stays disabled for the full minute even when the request fails.
        startCountDown();
        NetWorkClientManager.getInstance().create(ApiService.class).verifyCode(phone_number)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new RxCallBack<ResultBean>(compositeDisposable) {
                    // The response body is not read.
                    @Override
                    public void success(ResultBean resultBean) {

                    }

                    @Override
                    public void fail(int code, String message) {
                        ToastUtils.showShort(message);
                    }
                });
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param sms_code
     * @param code
     */
    private void setBindPhone(String phone, String sms_code, String code) {
        NetWorkClientManager.getInstance().create(ApiService.class).bindPhone(phone, sms_code ,code)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new RxCallBack<UserInfoBean.DataBean>(compositeDisposable) {
                    @Override
                    public void success(UserInfoBean.DataBean dataBean) {
                        // A null result leaves the screen as it is with no message; otherwise the
                        // data is stored under USER_INFO_DATA, the same key LoginActivity writes
                        // after a phone login.
                        if (dataBean != null) { //登录成功，保存用户信息
                            //保存用户信息
                            UserInfoDataManager.getInstance().pushObjectToShare(dataBean, SPConstantsManager.USER_INFO_DATA);

                            Intent intent = new Intent(BindingPhoneNumberActivity.this, MainActivity.class);
                            startActivity(intent);
                            // The LoginEvent("1") posted next makes LoginActivity finish on
                            // receipt, so both login screens close after a successful binding.
                            finish();

                            // 标记用户登录
                            EventBus.getDefault().post(new LoginEvent("1"));
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        ToastUtils.showShort(message);
                    }
                });
    }

    /**
     * 按钮开始倒计时
     */
    private void startCountDown() {
        // Stays disabled until onFinish re-enables it, which blocks a second request during the
        // countdown.
        rl_code.setEnabled(false);
        // Built once and reused; calling start() on the existing timer restarts the 60-second
        // count.
        if (timer == null) {
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the seconds, e.g. 59,400 ms remaining shows 59秒.
                    tv_get_code.setText((int) (millisUntilFinished / 1000) + "秒");
                }

                @Override
                public void onFinish() {
                    tv_get_code.setText("获取验证码");
                    tv_get_code.setEnabled(true);
                    rl_code.setEnabled(true);
                }
            };
        }
        timer.start();
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views after the screen is gone.
        stopCountDown();
    }


    @Override
    public void backOkey() {

    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_binding_phone;
    }

    @Override
    public int initVariableId() {
        return 2;
    }

}
