/*
 * Each device type's control implements these; BaseManager calls init once, right after
 * registering the device.
 */
package com.ellelor.plugin.base;

/**
 * What every device control offers: init identifies the device when BaseManager registers it.
 */
public interface DeviceControl {

    void init();

    void disconnect();

    void getBattery();
}
