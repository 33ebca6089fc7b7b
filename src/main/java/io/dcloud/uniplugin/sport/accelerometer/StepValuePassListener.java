package io.dcloud.uniplugin.sport.accelerometer;

/**
 * Unlike StepCountListener, this passes the current count itself as an int.
 */
public interface StepValuePassListener {

    /**
     * 回调方法，用来传递显示步数
     *
     * @param stepValue 当前步数
     */
    void stepChanged(int stepValue);
}
