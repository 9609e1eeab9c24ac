/*
 * Drives WeChat login. A button press checks that WeChat is installed and sends an authorization
 * request through a shared SDK client. The activity then waits for a LoginEvent on the EventBus to
 * decide where to go next. It is registered on the bus in initParam and unregistered in onDestroy,
 * so events only reach it while it exists. initData also sizes a placeholder view to the status
 * bar height.
 */
package com.calvenor.app.login.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.login.model.WeChatLoginModel;
import com.calvenor.app.utils.Constants;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bus.event.LoginEvent;
import com.calvenor.common.util.AndroidUtils;
import com.calvenor.common.util.StatusBarUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeChatLoginActivity extends BRBaseActivity<ViewDataBinding, WeChatLoginModel> {

    private View status_bar_placeholder;

    @Override
    public void backOkey() {

    }

    @Override
    public void initParam() {
        // Must stay paired with the unregister in onDestroy, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // 预留状态栏高度占位View
        status_bar_placeholder = findViewById(R.id.status_bar_placeholder);
        // On API 19 and later the placeholder takes the status bar height, so content starts below
        // the bar; on older versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //沉浸状态栏
            ViewGroup.LayoutParams layoutParams = status_bar_placeholder.getLayoutParams();
            layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
            status_bar_placeholder.setLayoutParams(layoutParams);
        }

        //状态栏使用浅色模式
        StatusBarUtil.setLightMode(this);

        // The client is stored in a static field so code outside this activity can use the same
        // instance, and it is replaced each time initData runs.
        Constants.wx_api = WXAPIFactory.createWXAPI(this, Constants.APP_ID_WX, true);
        Constants.wx_api.registerApp(Constants.APP_ID_WX);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidUtils.isWeixinAvilible(Utils.getApp())) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_微信登录";
                    // Nothing comes back from this call; the only outcome this class handles is a
                    // later LoginEvent.
                    Constants.wx_api.sendReq(req);
                } else {
                    ToastUtils.showLong("您需要先安装微信，然后再登录使用！");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent loginEvent) {
        // Codes "0" and "1" just close the screen. Any other value is passed to
        // BindingPhoneNumberActivity under the key "code", and this screen stays open. A null code
        // throws here.
        if (loginEvent.code.equals("0")) {
            finish();
        } else if (loginEvent.code.equals("1")) {
            finish();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code", loginEvent.code);
            startActivity(BindingPhoneNumberActivity.class, bundle);
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_wechat_login;
    }

    @Override
    public int initVariableId() {
        return 2;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps further events from reaching a finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
