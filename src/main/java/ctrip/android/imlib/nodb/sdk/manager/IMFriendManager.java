/*
 * Provides blacklist operations as no-ops: getBlackList returns null, isInBlackList returns false
 * for every uid, add and remove never invoke their callbacks, and the lifecycle hooks do nothing.
 */
package ctrip.android.imlib.nodb.sdk.manager;

import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.friend.IMFriendService;

import java.util.List;

public class IMFriendManager extends IMManager implements IMFriendService {

    @Override
    public void addToBlackList(String uid, IMResultCallBack resultCallBack) {

    }

    @Override
    public List<String> getBlackList() {
        return null;
    }

    @Override
    public boolean isInBlackList(String uid) {
        return false;
    }

    @Override
    public void removeFromBlackList(String uid, IMResultCallBack resultCallBack) {

    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }
}
