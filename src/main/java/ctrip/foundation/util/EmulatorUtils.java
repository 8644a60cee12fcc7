/*
 * Answers whether the app is running on an emulator by handing the question to
 * DeviceUtil.isEmulator.
 */
package ctrip.foundation.util;

/**
 * 模拟器判断，同DeviceUtil.isEmulator
 */
public class EmulatorUtils {

    public static boolean isEmulator() {
        return DeviceUtil.isEmulator();
    }
}
