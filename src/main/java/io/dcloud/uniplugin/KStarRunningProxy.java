/*
 * Registers a uni-app hook whose application and sub-process creation callbacks are empty, so no
 * startup work runs.
 */
package io.dcloud.uniplugin;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class KStarRunningProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
    }
    
    @Override
    public void onSubProcessCreate(Application application) {
    }
}
