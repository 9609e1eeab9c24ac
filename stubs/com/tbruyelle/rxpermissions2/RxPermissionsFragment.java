/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the headless fragment that sends the
 * system permission request and receives its result.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private ObservableEmitter<Permission> emitter;

    void request(String[] permissions, ObservableEmitter<Permission> emitter) {
        // Only one request is kept. A second call replaces the first emitter, which then never
        // emits, unlike RxPermissions, which keeps one subject per permission.
        this.emitter = emitter;
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE || emitter == null) {
            return;
        }
        // An empty result means the request was interrupted, so nothing was granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        ObservableEmitter<Permission> current = emitter;
        emitter = null;
        current.onNext(new Permission(granted));
        current.onComplete();
    }
}
