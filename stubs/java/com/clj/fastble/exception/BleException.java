// Stand-in for FastBle's BleException (com.clj.fastble): 101 GATT failure, 102 other, 103 connect time-out.
package com.clj.fastble.exception;

public class BleException {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
