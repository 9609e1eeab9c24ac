/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the system for the permissions
 * not yet granted through a headless fragment and emits the combined result as a Permission.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private FragmentActivity activity;
    private Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Emits one Permission, granted only when all the given permissions are granted. Permissions
     * already granted are not asked for again; when all are granted it emits at once.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            Context context = activity != null ? activity : fragment.requireContext();
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                // The combined Permission has no name or rationale flag, unlike RxPermissions,
                // whose combined result joins the permission names.
                emitter.onNext(new Permission(true));
                emitter.onComplete();
                return;
            }
            FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
            RxPermissionsFragment requestFragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (requestFragment == null) {
                requestFragment = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(requestFragment, TAG).commitNow();
            }
            requestFragment.request(missing.toArray(new String[0]), emitter);
        });
    }
}
