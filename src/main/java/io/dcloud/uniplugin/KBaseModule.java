/*
 * Bridges runtime permission requests from script code to the XXPermissions library and reports
 * the outcome back through a stored script callback. checkPermissions saves the callback and hands
 * the permission names from the "android" array to requestPermissions. That method collects the
 * granted and denied lists in one JSON object shared by both library callbacks.
 * checkPermissionResult reports that object once it holds an entry for every requested permission.
 * onRequestPermissionsResult, reached through the platform result path, reports through the same
 * stored callback.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.taobao.weex.utils.WXLogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class KBaseModule extends UniModule {
    private final static String TAG = KBaseModule.class.getSimpleName();
    private final int PERMISSION_REQUEST_CODE = 11111;
    private Context context;
    /**
     * Holds the callback of the most recent checkPermissions call; a new call replaces it, so an
     * earlier request's result goes to the newer callback.
     */
    private UniJSCallback permissionRequestCallback;
 
    @UniJSMethod(uiThread = false)
    public void checkPermissions(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "检查权限:" + options);
        if (callback != null) {
            try {
                permissionRequestCallback = callback;
                // A missing "android" key gives null here; the resulting exception is caught below
                // and logged, and the callback is never invoked.
                JSONArray permissionArray = options.getJSONArray("android");
                requestPermissions(permissionArray.toArray(new String[permissionArray.size()]));
            } catch(Exception e) {
                Log.e(TAG, "检查权限错误:" + options, e);
            }
        }
    }

    public void onActivityDestroy() {
        super.onActivityDestroy();
        WXLogUtils.e(TAG, "onActivityPause");
    }

    public void onActivityPause() {
        super.onActivityPause();
        WXLogUtils.e(TAG, "onActivityPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXLogUtils.e(TAG, "onActivityResult");
    }
    
    /**
     * Pairs each permission with the grant code at the same index (PackageManager values: 0
     * granted, -1 denied), then always forwards to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            JSONObject result = new JSONObject();
            for (int i=0;i<permissions.length;i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                result.put(permission, grantResult);
                Log.i(TAG, "权限申请结果：" + permission + " : " + grantResult);
            }
            if (permissionRequestCallback != null) {
                permissionRequestCallback.invoke(result);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both library callbacks merge into the same permjson, so the callback fires only when granted
     * and denied entries together cover the request. Example: three requested, onGranted with two
     * gives size 2 and no call; onDenied with one gives size 3 and the callback receives the
     * merged object.
     */
    public void checkPermissionResult(String[] permissions, List<String> lackPermission,boolean isGetPermission, JSONObject permjson){
        for (String permission : lackPermission) {
            permjson.put(permission, isGetPermission);
        }
        if(permissionRequestCallback != null){
            if (permjson.size() == permissions.length) {
                Log.i(TAG, "权限申请结果："+ permjson.toJSONString());
                permissionRequestCallback.invoke(permjson);
            }
        }
    }

    public void requestPermissions(String[] pers) {
        if (mUniSDKInstance.getContext() != null) {
            JSONObject permjson = new JSONObject();
            // The instance context is cast to Activity, so this path needs an Activity-backed
            // instance; with no context nothing is requested and the callback is never invoked.
            XXPermissions.with((Activity)mUniSDKInstance.getContext())
                .permission(pers)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean all) {
                        checkPermissionResult(pers,permissions, true,permjson);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean never) {
                        // Both branches record the permissions as false; never only adds a log
                        // line.
                        if (never) {
                            Log.i(TAG, "权限被拒绝 onDenied: " + never);
                            checkPermissionResult(pers,permissions, false,permjson);
                        } else {
                            checkPermissionResult(pers,permissions, false,permjson);
                        }
                    }
                });
        }
    }
}
