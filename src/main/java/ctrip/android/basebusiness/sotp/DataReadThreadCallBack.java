/*
 * Single-method callback through which a waiting read thread hands back the outcome of one
 * request.
 */
package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * Told the outcome of a request once its DataReadThread has it (or has timed out).
 */
public interface DataReadThreadCallBack {
    void onBusinessFinish(ResponseModel responseModel);
}
