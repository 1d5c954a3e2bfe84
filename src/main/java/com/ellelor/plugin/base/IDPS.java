package com.ellelor.plugin.base;

/**
 * A device's identification data, handed in by the host when it registers the device.
 */
public class IDPS {

    private final String protoclString;
    private final String accessoryName;
    private final String accessoryFirmwareVersion;
    private final String accessoryHardwareVersion;
    private final String accessoryModelNumber;
    private final String accessoryManufaturer;

    public IDPS(String protoclString, String accessoryName, String accessoryFirmwareVersion,
                String accessoryHardwareVersion, String accessoryModelNumber, String accessoryManufaturer) {
        this.protoclString = protoclString;
        this.accessoryName = accessoryName;
        this.accessoryFirmwareVersion = accessoryFirmwareVersion;
        this.accessoryHardwareVersion = accessoryHardwareVersion;
        this.accessoryModelNumber = accessoryModelNumber;
        this.accessoryManufaturer = accessoryManufaturer;
    }

    public String getProtoclString() {
        return protoclString;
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

    public String getAccessoryManufaturer() {
        return accessoryManufaturer;
    }
}
