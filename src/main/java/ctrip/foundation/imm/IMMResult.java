/*
 * Keeps the last result code delivered to this receiver, readable through getResult.
 */
package ctrip.foundation.imm;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * 接收软键盘显示/隐藏请求的结果，未收到时为-1
 */
public class IMMResult extends ResultReceiver {

    private int result = -1;

    public IMMResult() {
        // A null Handler makes onReceiveResult run on whichever thread delivers the result.
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultCode;
    }

    public int getResult() {
        return result;
    }
}
