package com.ellelor.plugin.base;

/**
 * The firmware that an upgrade installs, kept by F0InsSet.setFirmWare beside its blocks. F0InsSet
 * reads nothing of it: the blocks carry the firmware.
 */
public class FirmWare {
}
