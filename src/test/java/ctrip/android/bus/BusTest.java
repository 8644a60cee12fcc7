/*
 * Checks routing on Bus after BusManager.init with BusInit: callData with "Echo/getValue" and
 * callURL with a URL whose host is echo both reach the object registered as Echo, and a name whose
 * host nobody registered gives null. EchoBusObject returns its inputs, so the results show exactly
 * what the bus passed in.
 */
package ctrip.android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bookingcar.ctrip.driver.foundation.init.BusInit;
import android.content.Context;


import ctrip.foundation.FoundationContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    static class EchoBusObject extends BusObject {
        /**
         * Counts onBundleCreate calls; the test expects 1 after two calls, so the bundle is
         * created once per object and not once per call.
         */
        int created;

        EchoBusObject(String host) {
            super(host);
        }

        @Override
        public void onBundleCreate() {
            created++;
        }

        @Override
        public Object doDataJob(Context context, String bizName, Object... params) {
            // Returns the name it received plus the first parameter, so "Echo/getValue" with "x"
            // gives "Echo/getValue:x"; this shows the full name, host included, is passed on. With
            // no parameters, params[0] throws.
            return bizName + ":" + params[0];
        }

        @Override
        public Object doURLJob(Context context, String url) {
            return url;
        }

        @Override
        public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
            listener.asyncCallResult(bizName, params);
        }

        @Override
        public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
            listener.asyncCallResult(url);
        }
    }

    @Test
    public void callDataReachesTheObjectRegisteredForTheHost() {
        Context context = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(context);
        // as BaseLibsInit does
        BusManager.init(new BusInit());
        EchoBusObject echo = new EchoBusObject("Echo");
        Bus.register(echo);

        assertEquals("Echo/getValue:x", Bus.callData(context, "Echo/getValue", "x"));
        assertEquals("ctrip://echo/page", Bus.callURL(context, "ctrip://echo/page"));
        assertEquals(1, echo.created);
        // With no object registered for "nobody", callData returns null instead of throwing.
        assertNull(Bus.callData(context, "nobody/getValue", "x"));
    }
}
