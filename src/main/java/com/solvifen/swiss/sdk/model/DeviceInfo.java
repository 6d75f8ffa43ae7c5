/*
 * Holds the name, version and battery level the headset reported; the setters turn null into an
 * empty string, so both string getters never return null.
 */
package com.solvifen.swiss.sdk.model;

/**
 * What the connected headset reported about itself. Empty strings while nothing is connected.
 */
public class DeviceInfo {
    private String deviceName = "";
    private String version = "";
    /**
     * Stays 0 until set; setBattery stores any value without a range check.
     */
    private int battery;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
