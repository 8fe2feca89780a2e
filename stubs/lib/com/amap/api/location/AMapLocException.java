/*
 * Plain stand-in for the AMap location service (com.amap.api.location, not served): the error of a
 * position (code 0 = none).
 */
package com.amap.api.location;

public class AMapLocException {

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
