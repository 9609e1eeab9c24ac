/*
 * Sets up process-wide helpers when the application starts, and offers logout, which wipes the
 * stored user and restarts the task on the login screen.
 */
package com.calvenor.app;

import android.app.Application;
import android.content.Intent;

import com.calvenor.app.login.view.LoginActivity;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.ActivitiesHelper;
import com.blankj.utilcode.util.Utils;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: UserInfoDataManager and others read Utils.getApp().
        Utils.init(this);
        // PenBusinessCodeManager finds the top activity through it.
        registerActivityLifecycleCallbacks(ActivitiesHelper.getInstance());
    }

    /**
     * 退出登录：清除保存的用户，回到登录界面
     */
    public void logout() {
        UserInfoDataManager.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // The application context is not an activity, so NEW_TASK is required; CLEAR_TASK drops
        // every open activity and leaves login alone, so Back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
