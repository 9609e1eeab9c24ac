/*
 * Guides the user to scan the code on the box: launch opens it from outside any activity, and the
 * scan button opens CaptureActivity and closes this screen. The toolbar back arrow just finishes.
 * The view model is created through AndroidViewModelFactory with the application.
 */
package com.calvenor.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.calvenor.app.databinding.ActivityScanGuideBinding;
import com.calvenor.app.model.ScanGuideModel;
import com.calvenor.basemvvm.base.BaseActivity;
import com.blankj.utilcode.util.Utils;

/**
 * 扫描引导界面：点读笔没有编码时，提示用户扫描包装盒上的二维码
 */
public class ScanGuideActivity extends BaseActivity<ActivityScanGuideBinding, ScanGuideModel> {

    /**
     * Started from the pen service, which is not an activity, so the screen needs a new task.
     */
    public static void launch() {
        // Utils.getApp works only after Utils.init has run in App.onCreate, so launch depends on
        // that order.
        Intent intent = new Intent(Utils.getApp(), ScanGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    @Override
    public void initData() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(view -> finish());
        // The guide closes when the scanner opens, so the scanner's result ends the flow.
        binding.btnScan.setOnClickListener(view -> {
            startActivity(CaptureActivity.class);
            finish();
        });
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_scan_guide;
    }

    @Override
    public int initVariableId() {
        return 6;
    }

    @Override
    public Class<ScanGuideModel> onBindViewModel() {
        return ScanGuideModel.class;
    }

    @Override
    public ViewModelProvider.Factory onBindViewModelFactory() {
        // AndroidViewModelFactory can build view models whose constructor takes the Application.
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    @Override
    public void backOkey() {

    }
}
