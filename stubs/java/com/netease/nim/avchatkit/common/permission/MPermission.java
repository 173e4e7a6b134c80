/* Stand-in for the NetEase NIM AVChat kit (com.netease.nim.avchatkit), which the registry lacks: a permission
 * request built in steps, sent through ActivityCompat.requestPermissions (nothing is asked when the list is empty). */
package com.netease.nim.avchatkit.common.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class MPermission {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
