/*
 * Runs the login screen with two routes: phone number plus SMS code, and a WeChat authorization
 * request. initParam subscribes the activity to EventBus and onDestroy unsubscribes it. initData
 * styles the status bar, registers the app with WeChat into the static Constants.wx_api, finds the
 * views and attaches listeners. Two text watchers enable submit only for a valid 11-character
 * number with a 4-character code, and enable the send-code button from 11 characters on. onClick
 * dispatches each tap by view id, and LoginEvent messages decide whether the screen finishes or
 * opens BindingPhoneNumberActivity with the received code.
 */
package com.calvenor.app.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvenor.app.MainActivity;
import com.calvenor.app.R;
import com.calvenor.app.api.ApiService;
import com.calvenor.app.bean.ResultBean;
import com.calvenor.app.databinding.ActivityLoginBinding;
import com.calvenor.app.login.model.LoginModel;
import com.calvenor.app.utils.Constants;
import com.calvenor.app.widget.mywebview.WebActivity;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.LoginEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.network.RxCallBack;
import com.calvenor.basemvvm.network.RxUtil;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.calvenor.common.util.AndroidUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BRBaseActivity<ActivityLoginBinding, LoginModel> implements View.OnClickListener {

    private TextView getCodeBtn;
    private TextView count_down;
    private EditText et_phoneNumber;
    private EditText et_codeNumber;
    private TextView service_tips;
    private TextView privacy_tips;
    private CheckBox agree;
    private ImageView img_cancel;
    private TextView btn_submit;
    private LinearLayout wechat_login;

    /**
     * Created on first use, reused by later countdowns, and cancelled and cleared in onDestroy.
     */
    private CountDownTimer timer;

    @Override
    public void initParam() {
        // Registering here pairs with the unregister in onDestroy; without it onEventMainThread
        // never receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true)
                .init();

        //向微信注册app
        Constants.wx_api = WXAPIFactory.createWXAPI(this, Constants.APP_ID_WX, true);
        // wx_api is static, so the wechat_login branch of onClick relies on this assignment having
        // run in initData first.
        Constants.wx_api.registerApp(Constants.APP_ID_WX);

        et_phoneNumber = findViewById(R.id.phone_number);
        et_codeNumber = findViewById(R.id.code);
        getCodeBtn = findViewById(R.id.sendCode);
        count_down = findViewById(R.id.count_down);
        service_tips = findViewById(R.id.service_tips);
        privacy_tips = findViewById(R.id.privacy_tips);
        agree = findViewById(R.id.agree);
        img_cancel = findViewById(R.id.img_cancel);
        btn_submit = findViewById(R.id.submit);

        wechat_login = findViewById(R.id.wechat_login);

        img_cancel.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        wechat_login.setOnClickListener(this);
        service_tips.setOnClickListener(this);
        privacy_tips.setOnClickListener(this);



        /**
         * 短信验证码输入监听
         */
        et_codeNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
            @Override
            public void afterTextChanged(final Editable s) {
                // Only exactly four characters count, e.g. "123" or "12345" leave submit disabled
                // even with a valid number.
                if ((s.length()==4)&&AndroidUtils.isPhoneNum(et_phoneNumber.getText().toString().trim())){
                    btn_submit.setEnabled(true);
                }else {
                    btn_submit.setEnabled(false);
                }
            }
        });

        /**
         * 输入手机号监听
         */
        et_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(final Editable s) {
                // The clear icon shows while the number field holds any text.
                if (s.length() > 0) {
                    img_cancel.setVisibility(View.VISIBLE);
                } else {
                    img_cancel.setVisibility(View.GONE);
                }
                // Mirrors the code-field watcher, so submit becomes enabled whichever field is
                // filled last.
                if ((s.length()==11)&& AndroidUtils.isPhoneNum(s.toString().trim())&&(et_codeNumber.getText().length()==4)){
                    btn_submit.setEnabled(true);
                }else {
                    btn_submit.setEnabled(false);
                }
                // The send-code button turns on from 11 characters without a format check; the
                // number is validated when it is tapped.
                if (s.length() >= 11) {
                    if (getCodeBtn.isEnabled() == false) {
                        getCodeBtn.setEnabled(true);
                    }
                } else {
                    if (getCodeBtn.isEnabled()) {
                        getCodeBtn.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void backOkey() {

    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling and clearing stops ticks from touching views after destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // "0" and "1" both close this screen, and "1" is posted after a successful login here or
        // in BindingPhoneNumberActivity. Any other value is forwarded as the "code" extra, which
        // BindingPhoneNumberActivity reads in initParam and sends to bindPhone.
        if (event.code.equals("0")) {
            finish();
        } else if (event.code.equals("1")) {
            finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", event.code);
            startActivity(BindingPhoneNumberActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cancel:
                // Setting empty text fires the number watcher, which hides the clear icon and
                // disables submit and send-code; stopCountDown then puts the send-code view back
                // in place of the countdown.
                et_phoneNumber.setText("");
                AndroidUtils.showSoftKeyboard(et_phoneNumber);
                stopCountDown();
                break;
            case R.id.sendCode:
                // Taps that isFastDoubleClick reports as repeated are ignored.
                if (!AndroidUtils.isFastDoubleClick(getCodeBtn)) {
                    String mobile = et_phoneNumber.getText().toString().trim();
                    if (!AndroidUtils.isPhoneNum(mobile)) {
                        ToastUtils.showShort("手机号输入有误");
                        return;
                    }
                    // The countdown starts before the request; a failed request stops it at once
                    // so a new code can be asked for.
                    startCountDown();
                    NetWorkClientManager.getInstance().create(ApiService.class).verifyCode(mobile)
                            .compose(RxUtil.rxSchedulerHelper())
                            .subscribe(new RxCallBack<ResultBean>(compositeDisposable) {
                                @Override
                                public void success(ResultBean resultBean) {
                                }

                                @Override
                                public void fail(int code, String message) {
                                    ToastUtils.showShort(message);
                                    stopCountDown();
                                }
                            });
                }
                break;
            case R.id.submit:
                // The code length is not rechecked here; the watchers keep submit disabled unless
                // the code has four characters.
                AndroidUtils.hideSoftInput(this);
                String mobile = et_phoneNumber.getText().toString().trim();
                if (!AndroidUtils.isPhoneNum(mobile)) {
                    ToastUtils.showShort("手机号输入有误");
                    return;
                }
                // The agreement box is only checked after the number passes, so a bad number is
                // reported first.
                if (!agree.isChecked()) {
                    ToastUtils.showShort("请先阅读并同意相关协议");
                    return;
                }
                // The dialog is dismissed in both success and fail, so each path closes it.
                showProgressDialog("正在登录中，请稍后...");
                NetWorkClientManager.getInstance().create(ApiService.class).phoneLogin(mobile, et_codeNumber.getText().toString().trim())
                        .compose(RxUtil.rxSchedulerHelper())
                        .subscribe(new RxCallBack<UserInfoBean.DataBean>(compositeDisposable) {
                            @Override
                            public void success(UserInfoBean.DataBean dataBean) {
                                dismissProgressDialog();
                                // A null result only closes the dialog; otherwise the data is
                                // stored under USER_INFO_DATA, the same key the phone-binding
                                // screen writes.
                                if (dataBean != null) { //登录成功，保存用户信息
                                    //保存用户信息
                                    UserInfoDataManager.getInstance().pushObjectToShare(dataBean, SPConstantsManager.USER_INFO_DATA);

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();

                                    // Links the analytics session to the user's uid. This activity
                                    // is still registered when LoginEvent("1") is posted next, so
                                    // its own onEventMainThread receives it and calls finish
                                    // again.
                                    MobclickAgent.onProfileSignIn(dataBean.getUid());

                                    // 标记用户登录
                                    EventBus.getDefault().post(new LoginEvent("1"));

                                }
                            }

                            @Override
                            public void fail(int code, String message) {
                                dismissProgressDialog();
                                ToastUtils.showShort(message);
                            }
                        });
                break;
            case R.id.wechat_login:
                // Without WeChat installed no request is sent, and a long toast explains why.
                if (!AndroidUtils.isWeixinAvilible(Utils.getApp())){
                    ToastUtils.showLong("您需要先安装微信，然后再登录使用！");
                }else {
                    SendAuth.Req req = new SendAuth.Req();
                    // The scope asks WeChat for the user's profile; state travels with the request
                    // and comes back in the response.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_微信登录";
                    Constants.wx_api.sendReq(req);
                }
                break;
            case R.id.service_tips:
                // Both agreement pages load from the current H5 base URL plus a page name.
                WebActivity.launch(this, EnvironmentUtils.getCurrentH5Url() + "service.html", "");
                break;
            case R.id.privacy_tips:
                WebActivity.launch(this, EnvironmentUtils.getCurrentH5Url() + "privacy.html", "");
                break;

        }
    }

    /**
     * 按钮开始倒计时
     */
    private void startCountDown() {
        if (timer == null) {
            // Built once; later calls restart the same timer.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // E.g. 42,700 ms remaining shows 42秒, because integer division floors.
                    count_down.setText((int) (millisUntilFinished / 1000) + "秒");
                }

                @Override
                public void onFinish() {
                    // When the count ends, the countdown view gives its place back to the
                    // send-code button.
                    count_down.setVisibility(View.GONE);
                    getCodeBtn.setVisibility(View.VISIBLE);
                }
            };
        }
        // The send-code button is hidden, not disabled, for the duration of the count.
        count_down.setVisibility(View.VISIBLE);
        getCodeBtn.setVisibility(View.GONE);
        timer.start();
    }

    /**
     * 停止倒计时
     */
    private void stopCountDown() {
        // Visibility is restored even if no timer has been made yet.
        getCodeBtn.setVisibility(View.VISIBLE);
        count_down.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
        }
    }
}
