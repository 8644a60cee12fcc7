// Stand-in for SenseTime's picture filter engine (com.sensetime.stmobile.STMobileFilterNative): no
// engine runs here; an instance cannot be made, so processing answers the SDK's "no handle" error
// and the app keeps the picture unfiltered.
package com.sensetime.stmobile;

public class STMobileFilterNative {
    /** The error the SDK gives when there is no engine handle. */
    private static final int ST_E_HANDLE = -2;

    public int createInstance() {
        return ST_E_HANDLE;
    }

    public int setStyle(String style) {
        return ST_E_HANDLE;
    }

    public int setParam(int type, float value) {
        return ST_E_HANDLE;
    }

    /**
     * The output array is left as given, where the real engine writes the filtered picture into
     * it.
     */
    public int process(byte[] input, int inputFormat, int width, int height, byte[] output, int outputFormat) {
        return ST_E_HANDLE;
    }

    public void destroyInstance() {
    }
}
