/*
 * A callback through which a service reports step counts.
 */
package io.dcloud.uniplugin;

/**
 * service更新UI回调接口
 */
public interface UpdateUiCallBack {
    void updateUi(int stepCount);
}
