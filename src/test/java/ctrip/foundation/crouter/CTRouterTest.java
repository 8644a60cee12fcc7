package ctrip.foundation.crouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.annotation.NonNull;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.crouter.core.CTRouterHandlerCenter;
import ctrip.foundation.crouter.core.CTUriRequest;
import ctrip.foundation.crouter.core.CTUrlHandlerConfig;
import ctrip.foundation.crouter.core.CtripUriHandler;
import ctrip.foundation.crouter.core.ICTRouterCompleteListener;
import ctrip.foundation.crouter.core.ICTUriInterceptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CTRouterTest {

    private final List<String> handled = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    private CtripUriHandler handler(final String name, final String prefix) {
        return new CtripUriHandler() {
            @Override
            protected boolean handleUri(@NonNull CTUriRequest request) {
                if (!request.getUrl().startsWith(prefix)) {
                    return false;
                }
                handled.add(name + " " + request.getUrl() + " " + request.getParams().getTitle());
                return true;
            }
        };
    }

    @Test
    public void openUriGoesThroughInterceptorAndHandlersByPriority() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FoundationLibConfig.init(context, "5188", "android.bookingcar.zuchebao", "5.2.1", "838.201", "32", "Ctrip", "8888",
                new BaseInfoProvider() {
                    public String getClientID() { return "cid"; }
                    public String getUserSAuth() { return null; }
                    public String getUserAuth() { return ""; }
                    public String getUserId() { return "uid"; }
                });
        // CTRouter keeps only its first configuration, so one made by an earlier test is dropped
        Field center = CTRouter.class.getDeclaredField("handlerCenter");
        center.setAccessible(true);
        center.set(null, null);
        CTRouter.setSwitchHandler(null);
        // as CtripRouterManager.init does: handlers with priorities and a pre-handle interceptor
        Map<CtripUriHandler, Integer> handlers = new HashMap<>();
        handlers.put(handler("crn", "/rn_"), 5);
        handlers.put(handler("any", ""), 0);
        CTRouter.init(new CTUrlHandlerConfig.Builder().handlers(handlers)
                .globalCompleteListener(new ICTRouterCompleteListener() {
                    public void onStart(@NonNull CTUriRequest request) { }
                    public void onSuccess(@NonNull CTUriRequest request) { results.add("ok " + request.getUrl()); }
                    public void onError(@NonNull CTUriRequest request, int code) { results.add(code + " " + request.getUrl()); }
                })
                .preHandleInterceptor(new ICTUriInterceptor() {
                    @Override
                    public boolean intercept(@NonNull CTUriRequest request, @NonNull CTRouterHandlerCenter center) {
                        if (request.isUrlMappingEnable() && request.getUrl().startsWith("/old/")) {
                            request.setUrl(request.getUrl().replace("/old/", "/rn_"));
                        }
                        return center.process(new CTUriRequest.Builder().copy(request));
                    }
                }).build());

        assertTrue(CTRouter.openUri(context, "/rn_order/main", "Order"));
        assertTrue(CTRouter.openUri(context, "/old/car", "Car"));
        assertTrue(CTRouter.openUri(context, "https://m.example.com/", "H5"));
        assertFalse(CTRouter.openUri(context, "", ""));

        assertEquals("crn /rn_order/main Order", handled.get(0));
        assertEquals("crn /rn_car Car", handled.get(1));
        assertEquals("any https://m.example.com/ H5", handled.get(2));
        assertEquals("404 ", results.get(results.size() - 1));

        // events: publish reaches the subscribers of the tag until they unregister
        final List<String> events = new ArrayList<>();
        Object servant = new Object();
        CtripEventCenter.getInstance().register(servant, "order_changed", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String tagName, JSONObject value) {
                events.add(tagName + value.optString("id"));
            }
        });
        CtripEventCenter.getInstance().sendMessage("order_changed", new JSONObject().put("id", "42"));
        CtripEventCenter.getInstance().sendMessage("other", new JSONObject().put("id", "1"));
        CtripEventCenter.getInstance().unregister(servant, "order_changed");
        CtripEventCenter.getInstance().sendMessage("order_changed", new JSONObject().put("id", "43"));
        assertEquals(1, events.size());
        assertEquals("order_changed42", events.get(0));
    }
}
