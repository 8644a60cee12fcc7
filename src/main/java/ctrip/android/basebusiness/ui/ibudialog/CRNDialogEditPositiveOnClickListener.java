/*
 * Confirm listener for the edit dialog whose real result arrives asynchronously over
 * CtripEventCenter, not from onClick. Constructing it registers a handler for the
 * "CRNDialogPlugin"/"showDialogWithEdit" event. The edit view calls sendEvent with the typed text,
 * which publishes "DialogConfirmEvent". When the reply comes back, its "errorMsg" is handed
 * through ThreadUtils.post to the Callback set with setCallback. A JSON-null message means success
 * and removes the handler; a string is an error tip, and the handler stays registered for the next
 * attempt.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hybrid Interaction
 */
public class CRNDialogEditPositiveOnClickListener implements IBUDialogInterface.EditPositiveOnClickListener {

    /**
     * Set after construction and may be null; a reply that arrives while it is null is dropped,
     * though a null tip still unregisters.
     */
    private Callback callback;

    public CRNDialogEditPositiveOnClickListener() {
        registerCRNEvent();
    }

    /**
     * The empty, non-null return would count as a tip in handleConfirmClick and keep the dialog
     * open, so the edit view calls sendEvent for this type instead.
     */
    @Override
    public String onClick(String text) {
        // the real result is delivered through the CRN event
        return "";
    }

    private void registerCRNEvent() {
        CtripEventCenter.getInstance().register("CRNDialogPlugin", "showDialogWithEdit", new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String identifier, final JSONObject params) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String tip = null;
                            // Throws JSONException when "errorMsg" is absent; the catch below logs
                            // it, and no callback or unregister happens.
                            Object tipObj = params.get("errorMsg");
                            // JSON null maps to a null tip (success), a String becomes the tip,
                            // and any other type returns without calling back or unregistering.
                            if (tipObj.equals(JSONObject.NULL)) {
                                tip = null;
                            } else if (tipObj instanceof String) {
                                tip = (String) tipObj;
                            } else {
                                return;
                            }

                            // callback
                            if (callback != null) {
                                callback.callback(tip);
                            }

                            // unregister
                            if (tip == null) {
                                // Only success unregisters, so after an error tip the next confirm
                                // still gets its reply.
                                unregisterCRNEvent();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void sendEvent(String text) {
        JSONObject params = new JSONObject();
        try {
            params.put("text", text);

            // The payload is {"text": text}; the JSONException catch is needed only because put
            // declares it.
            CtripEventCenter.getInstance().sendMessage("DialogConfirmEvent", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void unregisterCRNEvent() {
        CtripEventCenter.getInstance().unregister("CRNDialogPlugin", "showDialogWithEdit");
    }

    public interface Callback {
        void callback(String tip);
    }
}
