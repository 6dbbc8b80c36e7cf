package com.lanlavo.obms.restapi.api.v1s1.authority.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which device each issuing slot is busy with. A slot holds one device from the moment its batch is taken until
 * the batch's results are stored (or the slot gives up waiting).
 */
public final class AuthorityTaskIssueHelper {

    private static final AuthorityTaskIssueHelper INSTANCE = new AuthorityTaskIssueHelper();

    /**
     * Slot index to device code. setIssuingDeviceCode keeps any device in at most one slot.
     */
    private final Map<Integer, String> slotDevices = new ConcurrentHashMap<>();

    private AuthorityTaskIssueHelper() {
    }

    public static AuthorityTaskIssueHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True while the slot holds a device.
     */
    public boolean hasIssuingTasks(int index) {
        return slotDevices.containsKey(index);
    }

    /**
     * The device the slot is busy with; null when it is free.
     */
    public String getIssuingDeviceCode(int index) {
        return slotDevices.get(index);
    }

    /**
     * Marks the slot busy with the device and returns the slot; when another slot is already busy with the device,
     * nothing changes and that slot is returned.
     */
    public synchronized int setIssuingDeviceCode(int index, String deviceCode) {
        // Synchronized with release, so the check and the put are not interleaved with another
        // set. The slot's own entry is skipped, so setting the same slot again returns its index.
        // The put replaces any device the slot held before.
        for (Map.Entry<Integer, String> entry : slotDevices.entrySet()) {
            if (entry.getValue().equals(deviceCode) && entry.getKey() != index) {
                return entry.getKey();
            }
        }
        slotDevices.put(index, deviceCode);
        return index;
    }

    /**
     * Frees the slot busy with the device; false when no slot was.
     */
    public synchronized boolean releaseIssuingDeviceCode(String deviceCode) {
        // Removes every slot holding the device; by the rule of setIssuingDeviceCode that is at
        // most one.
        return slotDevices.values().removeIf(code -> code.equals(deviceCode));
    }
}
