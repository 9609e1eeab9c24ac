/*
 * Receives WeChat's replies through Constants.wx_api.handleIntent, which calls onReq or onResp.
 * Only a successful authorisation reply starts a server request. Every reply that reaches onResp
 * ends with this activity finishing, whether at once or after the request. The pending request is
 * held in compositeDisposable and cleared in onDestroy.
 */
package com.calvenor.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvenor.app.MainActivity;
import com.calvenor.app.api.ApiService;
import com.calvenor.app.utils.Constants;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.LoginEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.NetWorkClientManager;
import com.calvenor.basemvvm.network.RxCallBack;
import com.calvenor.basemvvm.network.RxUtil;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers the login request here (the open SDK finds this class by its package and name).
 * An authorised reply's code logs in; a code with no user bound goes on as LoginEvent(code) to the
 * login screens, which open phone binding with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.wx_api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        Constants.wx_api.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are ignored and leave the activity open.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a SendAuth.Resp with ERR_OK carries a usable code.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            weChatLogin(((SendAuth.Resp) baseResp).code);
        } else {
            // Cancelled, denied or not a login reply.
            finish();
        }
    }

    private void weChatLogin(String code) {
        // rxSchedulerHelper runs the request on the io scheduler and delivers success or fail on
        // the main thread, where startActivity and finish are called.
        NetWorkClientManager.getInstance().create(ApiService.class).weChatLogin(code)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new RxCallBack<UserInfoBean.DataBean>(compositeDisposable) {
                    @Override
                    public void success(UserInfoBean.DataBean dataBean) {
                        if (dataBean != null) { //登录成功，保存用户信息
                            UserInfoDataManager.getInstance().pushObjectToShare(dataBean, SPConstantsManager.USER_INFO_DATA);
                            // MainActivity is started before LoginEvent("0") is posted and before
                            // finish. The "0" marks a completed login, as opposed to the WeChat
                            // code posted in the other branch.
                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                            EventBus.getDefault().post(new LoginEvent("0"));
                        } else { //微信未绑定手机号，去绑定
                            // code here is the WeChat code passed to weChatLogin; fail's own int
                            // parameter of the same name never reaches this branch.
                            EventBus.getDefault().post(new LoginEvent(code));
                        }
                        finish();
                    }

                    @Override
                    public void fail(int code, String message) {
                        // RxCallBack has already shown the error where its kind calls for it.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposes whatever the RxCallBack registered in compositeDisposable, so a reply after
        // destruction does not reach the finished activity.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
