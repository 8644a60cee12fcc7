package ctrip.android.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the network tests share: the foundation set up as the app does, and waiting on callbacks. */
public final class NetTestSupport {
    private NetTestSupport() {
    }

    public static void initFoundation() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationLibConfig.init(RuntimeEnvironment.getApplication(), "5114", "android.bookingcar.ctrip.driver", "1.0.0",
                "100.000", "32", "", "8888", new BaseInfoProvider() {
                    @Override
                    public String getClientID() {
                        return ctrip.android.service.clientinfo.ClientID.getClientID();
                    }

                    @Override
                    public String getUserSAuth() {
                        return "";
                    }

                    @Override
                    public String getUserAuth() {
                        return "";
                    }

                    @Override
                    public String getUserId() {
                        return "";
                    }
                });
    }

    /** Waits for the latch while running what is posted to the main looper. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!latch.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 s");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
