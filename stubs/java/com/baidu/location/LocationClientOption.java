package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: the options of a
 * {@link LocationClient}. Only the scan span changes what the stand-in does.
 */
public class LocationClientOption {

    boolean openGps;
    String coorType;
    /** Milliseconds between two fixes; below 1000 the client reports a single fix. */
    int scanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
