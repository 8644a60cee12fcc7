/*
 * Routes activity results that need app-wide handling. Contact picking and the overlay-permission
 * screen are launched here with fixed request codes, and their listeners wait until the matching
 * result arrives; any other result is offered to registered callbacks. A hosting screen must
 * forward onActivityResult to the shared instance for the waiting listeners to fire. Each listener
 * list is cleared after every delivery, so each request registers its listener again.
 */
package ctrip.base.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CtripActivityResultManager {
    /**
     * Request code for the contact picker; results with this code are consumed here.
     */
    public static final int GET_CONTACT_PHONE = 1;
    public static final int GET_OVERLAY_PREFIX = 8195;
    public static final int LIVE_NESS_DATA = 32771;

    public interface CtripGetContactPhoneListener {
        void readContactPhone(String contactName, String contactPhone, String contactEmail);
    }

    public interface CtripGetOverlayListener {
        void overlayCallback();
    }

    public interface CtripOnActivityResultCallback {
        boolean onResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    private static CtripActivityResultManager instance;
    private ArrayList<CtripGetContactPhoneListener> contactListeners;
    private ArrayList<CtripGetOverlayListener> overlayListeners;

    /**
     * Copy-on-write, so the loop in onActivityResult walks a snapshot, and callbacks added or
     * removed during it do not disturb it.
     */
    private List<CtripOnActivityResultCallback> callbacks;

    public CtripActivityResultManager() {
        this.contactListeners = new ArrayList();
        this.overlayListeners = new ArrayList();
        this.callbacks = new CopyOnWriteArrayList();
    }

    /**
     * Lazily creates the one shared instance on the first call.
     */
    public static synchronized CtripActivityResultManager getInstance() {
        CtripActivityResultManager ctripActivityResultManager;
        synchronized (CtripActivityResultManager.class) {
            if (instance == null) {
                instance = new CtripActivityResultManager();
            }
            ctripActivityResultManager = instance;
        }
        return ctripActivityResultManager;
    }

    public void addCtripOnActivityResultCallbacks(CtripOnActivityResultCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * Each waiting listener gets the phone with every "+86" and all whitespace, '-' and '|'
     * removed, so "+86 138-0000-0000" becomes "13800000000". A null phone skips notifying, and the
     * list is cleared either way.
     */
    public void callBackContactPhone(String contactName, String contactPhone, String contactEmail) {
        if (contactPhone != null) {
            Iterator it = this.contactListeners.iterator();
            while (it.hasNext()) {
                ((CtripGetContactPhoneListener) it.next()).readContactPhone(contactName, contactPhone.replace("+86", "").replaceAll("[\\s|-]", ""), contactEmail);
            }
        }
        synchronized (this) {
            this.contactListeners.clear();
        }
    }

    /**
     * Notifies every queued overlay listener once, then clears the queue.
     */
    public void callBackOveray() {
        Iterator it = this.overlayListeners.iterator();
        while (it.hasNext()) {
            ((CtripGetOverlayListener) it.next()).overlayCallback();
        }
        synchronized (this) {
            this.overlayListeners.clear();
        }
    }

    /**
     * Does nothing unless the activity is a CtripBaseActivity. The listener is queued before the
     * picker launches. If no contacts app exists, a non-backable single-button dialog tagged
     * "CONTACT_ERROR" tells the user so, and the listener stays queued.
     */
    public void getContactPhone(Activity activity, CtripGetContactPhoneListener listener) {
        if (activity != null && (activity instanceof CtripBaseActivity)) {
            synchronized (this) {
                this.contactListeners.add(listener);
            }
            try {
                activity.startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), GET_CONTACT_PHONE);
            } catch (ActivityNotFoundException e) {
                CtripBaseActivity currentActivity = (CtripBaseActivity) activity;
                CtripDialogManager.showDialogFragment(currentActivity.getSupportFragmentManager(), new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, "CONTACT_ERROR").setBackable(false).setSpaceable(true).setDialogContext("您的手机没有安装联系人应用！").creat(), null, currentActivity);
            } catch (SecurityException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Listeners fire on any return from the settings screen, whatever the result code, because
     * only the request code is checked.
     */
    public void getOverlayPermission(Activity activity, CtripGetOverlayListener listener) {
        if (activity != null && (activity instanceof CtripBaseActivity)) {
            synchronized (this) {
                this.overlayListeners.add(listener);
            }
            // The request code is matched in onActivityResult.
            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName())), GET_OVERLAY_PREFIX);
        }
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This case does not return, so the same result also reaches the registered callbacks.
        if (requestCode == GET_OVERLAY_PREFIX) {
            callBackOveray();
        }
        // A cancelled contact pick drops the waiting listeners without notifying them.
        if (requestCode == GET_CONTACT_PHONE && resultCode != Activity.RESULT_OK) {
            callBackContactPhone(null, null, null);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == GET_CONTACT_PHONE) {
            Uri contactData = data.getData();
            // Without a data URI the result counts as handled, but the queued listeners are
            // neither called nor cleared.
            if (contactData == null) {
                return true;
            }
            // id[0] keys the name and phone lookups and id[1] the email lookup; only the first
            // email is used, and "" when none exists.
            long[] id = ContactsUtil.getCurrentContacterIdV2(activity, contactData);
            try {
                String contactName = ContactsUtil.getContactsNameV2(activity, String.valueOf(id[0]));
                String contactPhone = ContactsUtil.getContactPhoneNumberV2(activity, String.valueOf(id[0]));
                String contactEmail = "";
                List<ContactsUtil.Email> emails = ContactsUtil.getContacterEmails(activity, id[1]);
                if (emails != null && !emails.isEmpty()) {
                    contactEmail = emails.get(0).DATA;
                }
                callBackContactPhone(contactName, contactPhone, contactEmail);
            } catch (Exception e) {
                LogUtil.d("error when parse contact", e);
            }
            // Returning true keeps the fragment from passing this result to its own super handler.
            return true;
        }
        boolean res = false;
        // Every callback runs, but only the last one's answer is returned; with no callbacks the
        // result is false.
        for (CtripOnActivityResultCallback callback : this.callbacks) {
            res = callback.onResult(activity, requestCode, resultCode, data);
        }
        return res;
    }

    public void removeCtripOnActivityResultCallbacks(CtripOnActivityResultCallback callback) {
        this.callbacks.remove(callback);
    }
}
