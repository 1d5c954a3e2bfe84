/*
 * Immutable record of the six identification strings a host passes to registerDevice, stored by
 * BaseManager per mac. In the code here only the firmware version is read. AcInsSet.history passes
 * it to Po3CheckTimeUtil to correct history dates, and the tests expect AmManager.getIdps to
 * broadcast it as fversion.
 */
package com.ellelor.plugin.base;

/**
 * A device's identification data, handed in by the host when it registers the device.
 */
public class IDPS {

    private final String protocolString;
    private final String accessoryName;
    /**
     * An AM3S registered with "110" gets its clock set by command 0xBA instead of 0xA4, as
     * AmManagerTest checks.
     */
    private final String accessoryFirmwareVersion;
    private final String accessoryHardwareVersion;
    private final String accessoryModelNumber;
    private final String accessoryManufacturer;

    public IDPS(String protocolString, String accessoryName, String accessoryFirmwareVersion,
                String accessoryHardwareVersion, String accessoryModelNumber, String accessoryManufacturer) {
        this.protocolString = protocolString;
        this.accessoryName = accessoryName;
        this.accessoryFirmwareVersion = accessoryFirmwareVersion;
        this.accessoryHardwareVersion = accessoryHardwareVersion;
        this.accessoryModelNumber = accessoryModelNumber;
        this.accessoryManufacturer = accessoryManufacturer;
    }

    public String getProtocolString() {
        return protocolString;
    }

    public String getAccessoryName() {
        return accessoryName;
    }

    public String getAccessoryFirmwareVersion() {
        return accessoryFirmwareVersion;
    }

    public String getAccessoryHardwareVersion() {
        return accessoryHardwareVersion;
    }

    public String getAccessoryModelNumber() {
        return accessoryModelNumber;
    }

    public String getAccessoryManufacturer() {
        return accessoryManufacturer;
    }
}
