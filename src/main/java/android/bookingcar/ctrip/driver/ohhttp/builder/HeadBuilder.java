/*
 * Builds a HEAD request from the same url, tag, params, headers and id a GetBuilder collects.
 */
package android.bookingcar.ctrip.driver.ohhttp.builder;

import android.bookingcar.ctrip.driver.ohhttp.request.OtherRequest;
import android.bookingcar.ctrip.driver.ohhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall buildRequest() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
