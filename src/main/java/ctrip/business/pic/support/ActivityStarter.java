/*
 * Routes activity results to per-call callbacks. startActivityForResult stores the callback and
 * the caller's own request code under a freshly generated key, then launches the activity with
 * that key as its request code. onActivityResult looks the key up, hands the caller's original
 * code back to the callback and drops the entry. The host activity must forward its own results
 * here for callbacks to fire, and a false return means the code was not issued here. All pending
 * entries live in one process-wide Register singleton.
 */
package ctrip.business.pic.support;

import android.content.Intent;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.Random;

public class ActivityStarter {
    private static final String TAG = "ActivityStarter";

    private ActivityStarter() {
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, OnActivityResultCallback callback) {
        // Uses 0 as the original request code, so the callback receives 0 in place of a caller
        // code.
        startActivityForResult(activity, intent, 0, callback);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode, OnActivityResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback can not be null");
        }
        Register register = Register.getInstance();
        // The generated key, not requestCode, is what the launched activity reports back;
        // requestCode only travels inside the stored pair.
        int key = register.put(callback, requestCode);
        activity.startActivityForResult(intent, key);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Register register = Register.getInstance();
        if (register.containsKey(requestCode)) {
            Pair<OnActivityResultCallback, Integer> pair = register.get(requestCode);
            // pair.second is the caller's requestCode, so the callback never sees the generated
            // key. The entry is removed only after the callback returns, so if the callback
            // throws, the entry stays.
            pair.first.onActivityResult(pair.second, resultCode, data);
            register.remove(requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps generated request codes to callback and original-code pairs; an entry is added on each
     * launch and removed once its result arrives.
     */
    static class Register {
        private SparseArray<Pair<OnActivityResultCallback, Integer>> mMap = new SparseArray<>();

        private static Register instance;

        private Register() {
        }

        static synchronized Register getInstance() {
            if (instance == null) {
                instance = new Register();
            }
            return instance;
        }

        Pair<OnActivityResultCallback, Integer> get(int key) {
            return mMap.get(key);
        }

        boolean containsKey(int key) {
            return mMap.indexOfKey(key) >= 0;
        }

        void remove(int key) {
            mMap.remove(key);
        }

        synchronized int put(OnActivityResultCallback cb, int originRequestCode) {
            int key = genKey();
            mMap.put(key, new Pair<OnActivityResultCallback, Integer>(cb, originRequestCode));
            // More than two pending entries is logged as a sign of callbacks whose results never
            // came back; when Env.isTestEnv() is true, a toast also shows the count.
            if (mMap.size() > 2) {
                LogUtil.e(TAG, String.format("ActivityStarter has %d callbacks, make sure it's not leaking.", mMap.size()));
                if (Env.isTestEnv()) {
                    Toast.makeText(FoundationContextHolder.getContext(),
                            String.format("ActivityStarter has %d callbacks, make sure it's not leaking.", mMap.size()),
                            Toast.LENGTH_LONG).show();
                }
            }
            return key;
        }

        /**
         * The first draw is in 0..99999, and any value failing isValidKey is redrawn from the
         * whole int range until one lands in 1..32767 and is unused. For example, a first draw of
         * 54000 exceeds 32767 and triggers a redraw.
         */
        Integer genKey() {
            Random r = new Random();
            int result = r.nextInt(100000);
            while (!isValidKey(result)) {
                result = r.nextInt();
            }

            return result;
        }

        boolean isValidKey(int key) {
            // Zero and negatives are rejected, so 0 never becomes a key.
            if (key <= 0) return false;
            if (key > 32767) return false;  // 限制 key 的取值范围,使其可作为 requestCode 使用
            return !containsKey(key);
        }
    }

    public interface OnActivityResultCallback {
        void onActivityResult(int originRequestCode, int resultCode, Intent data);
    }
}
