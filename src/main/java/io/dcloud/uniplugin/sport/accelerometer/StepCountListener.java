/*
 * A single no-argument callback; implementers receive a bare notification carrying no values.
 */
package io.dcloud.uniplugin.sport.accelerometer;

public interface StepCountListener {
    void countStep();
}
