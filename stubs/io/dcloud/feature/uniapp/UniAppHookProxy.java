package io.dcloud.feature.uniapp;

import android.app.Application;

/** Stand-in for the uni-app runtime's application hooks interface. */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
