package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Stand-in for RxPermissions 0.10.x (not served): no permission dialog (that is the device's); each
 * requested permission is answered with the real state of the Activity (checkSelfPermission), one
 * {@link Permission} per name, when subscribed.
 */
public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.fromArray(permissions).map(new Function<String, Permission>() {
            @Override
            public Permission apply(String name) {
                Activity host = activity != null ? activity : fragment.requireActivity();
                boolean granted = host.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                return new Permission(name, granted, !granted && host.shouldShowRequestPermissionRationale(name));
            }
        });
    }
}
