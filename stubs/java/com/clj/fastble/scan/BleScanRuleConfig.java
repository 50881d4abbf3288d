// Stand-in for FastBle's BleScanRuleConfig (com.clj.fastble): which scan results BleManager.scan reports.
package com.clj.fastble.scan;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.List;
import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] serviceUuids;
    private String deviceMac;

    /**
     * Stub-only filter, absent from FastBle: MAC equal ignoring case and any one listed service
     * UUID advertised.
     */
    public boolean matches(ScanResult result) {
        if (deviceMac != null && !deviceMac.equalsIgnoreCase(result.getDevice().getAddress())) return false;
        if (serviceUuids == null) return true;
        List<ParcelUuid> found = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
        for (UUID uuid : serviceUuids) {
            if (found != null && found.contains(new ParcelUuid(uuid))) return true;
        }
        return false;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
