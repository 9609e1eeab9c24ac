/*
 * Reads a QR code either live from the camera view or from an image picked in the gallery, and
 * hands the text to the Bluetooth service before closing. Both paths end in setCode. The camera
 * runs only between onStart and onStop, and the view itself is torn down in onDestroy. A
 * flashlight button toggles the torch and its label together.
 */
package com.calvenor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.calvenor.app.databinding.ActivityCaptureBinding;
import com.calvenor.app.model.CaptureModel;
import com.calvenor.app.service.BluetoothLeService;
import com.calvenor.basemvvm.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

/**
 * 扫描点读笔二维码：扫到的或从相册图片中识别的编码发给蓝牙服务写入点读笔
 */
public class CaptureActivity extends BaseActivity<ActivityCaptureBinding, CaptureModel> implements QRCodeView.Delegate {

    private static final int REQUEST_PICK_IMAGE = 1001;

    /**
     * Starts false; each tap flips it after acting on the old value, so the label always names the
     * next action.
     */
    private boolean lightOn;

    @Override
    public void initData() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(view -> finish());

        binding.zxingview.setDelegate(this);

        binding.openLight.setOnClickListener(view -> {
            if (lightOn) {
                binding.zxingview.closeFlashlight();
                binding.openLight.setText(R.string.pen_open_light);
            } else {
                binding.zxingview.openFlashlight();
                binding.openLight.setText(R.string.pen_close_light);
            }
            lightOn = !lightOn;
        });

        binding.cameraRoll.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The result comes back in onActivityResult, tagged with REQUEST_PICK_IMAGE.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        binding.zxingview.startCamera();
        // startSpotAndShowRect begins decoding frames and draws the scan box; results arrive
        // through the delegate set in initData.
        binding.zxingview.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        binding.zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        binding.zxingview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        setCode(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, R.string.pen_open_camera_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing URI falls through silently, with no
        // toast.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String result = null;
            // A failed open or read is logged and leaves result null; a file that is not an image
            // decodes to a null bitmap and is never scanned. Both cases, like an image with no
            // code, end in the no-QR toast, because isEmpty treats null as empty.
            try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    result = QRCodeDecoder.syncDecodeQRCode(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(this, R.string.pen_no_qr_code, Toast.LENGTH_SHORT).show();
            } else {
                setCode(result);
            }
        }
    }

    /**
     * The service writes the code to the pen, which then reads it back and binds it.
     */
    private void setCode(String code) {
        Intent intent = new Intent(this, BluetoothLeService.class);
        intent.setAction(BluetoothLeService.ACTION_BLE_SET_CODE);
        intent.putExtra("CODE", code);
        // The code travels only in the "CODE" extra with this action; finish follows at once,
        // closing the scanner whichever path supplied the code.
        startService(intent);
        finish();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_capture;
    }

    @Override
    public int initVariableId() {
        return 2;
    }

    @Override
    public Class<CaptureModel> onBindViewModel() {
        return CaptureModel.class;
    }

    @Override
    public ViewModelProvider.Factory onBindViewModelFactory() {
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    @Override
    public void backOkey() {

    }
}
