/*
 * Keeps a list of SOTPEventListener objects and passes them SOTPClient's request lifecycle events:
 * start on the caller's thread, start of execution on the send worker, and finish where the
 * response is delivered. Each perform method walks all listeners inside wrapException. An
 * exception from one listener is logged, skips the listeners after it for that event, and never
 * reaches SOTPClient.
 */
package ctrip.business.comm;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SOTPEventManager {

    /**
     * A plain ArrayList: listeners are told in the order they were added, adding one twice means
     * it is notified twice, and a remove drops only one copy.
     */
    private List<SOTPEventListener> listeners = new ArrayList<>();

    private static class InstanceHolder {

        public static SOTPEventManager instance = new SOTPEventManager();

    }

    public static SOTPEventManager INSTANCE() {
        return InstanceHolder.instance;
    }

    public interface SOTPEventListener {

        void performRequestStart(BusinessRequestEntity requestEntity);

        void performRequestStartExecute(BusinessRequestEntity requestEntity);

        void performRequestFinish(BusinessRequestEntity requestEntity, BusinessResponseEntity responseEntity, SOTPClient.SOTPError error);

    }

    /**
     * Catches anything the action throws, prints it and logs it with the action name, so that
     * SOTPClient's request flow keeps going after a listener fails.
     */
    private void wrapException(String action, Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("SOTPConnection", "error when " + action + "," + e.getMessage());
        }
    }

    public void addSOTPEventListener(SOTPEventListener eventListener) {
        listeners.add(eventListener);
    }

    public void removeSOTPEventListener(SOTPEventListener eventListener) {
        listeners.remove(eventListener);
    }

    /**
     * Called after the response is built and before the caller's callback, on the UI thread when
     * callbackToMainThread is set. error is null on success.
     */
    public void performRequestFinish(final BusinessRequestEntity requestEntity, final BusinessResponseEntity responseEntity, final SOTPClient.SOTPError error) {
        wrapException("performRequestFinish", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestFinish(requestEntity, responseEntity, error);
                }
            }
        });
    }

    /**
     * Called on the caller's thread before a token is assigned, so the entity's token may still be
     * empty at this point.
     */
    public void performRequestStart(final BusinessRequestEntity requestEntity) {
        wrapException("performRequestStart", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestStart(requestEntity);
                }
            }
        });
    }

    /**
     * Called on the sendService thread once the queued work begins, before the Task is created.
     */
    public void performRequestStartExecute(final BusinessRequestEntity requestEntity) {
        wrapException("performRequestStartExecute", new Runnable() {
            @Override
            public void run() {
                for (SOTPEventListener listener : listeners) {
                    listener.performRequestStartExecute(requestEntity);
                }
            }
        });
    }

}
