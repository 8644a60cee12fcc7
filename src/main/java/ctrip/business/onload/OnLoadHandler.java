/*
 * Merges identical SOTP requests that are in flight at the same time, keyed by the memory-cache
 * key of the request entity. requestOnLoad is called before sending: the first request for a key
 * registers an empty waiting queue and goes out, and later identical requests are parked in that
 * queue instead of being sent. When the response arrives, invokeOnLoadCallbacks copies the network
 * details of the task that really ran into each parked task, fires its callback, and drops the key
 * so the next request starts a new round.
 */
package ctrip.business.onload;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.cache.DefaultMemCachePolicy;
import ctrip.business.comm.CommConfig;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.comm.SOTPClient;
import ctrip.business.comm.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnLoadHandler {

    /**
     * Holds one parked request: its task, its entity and the callback to fire once the shared
     * response is ready.
     */
    private static class OnLoadDate {
        SOTPClient.WrapSOTPCallback callback;
        BusinessRequestEntity requestEntity;
        Task task;

        public OnLoadDate(Task taskStr, BusinessRequestEntity requestEntityStr,
                          SOTPClient.WrapSOTPCallback callbackStr) {
            task = taskStr;
            requestEntity = requestEntityStr;
            callback = callbackStr;
        }
    }

    /**
     * Maps a cache key to the requests waiting on the one already in flight for that key; an empty
     * list means a request is in flight with nobody waiting yet.
     */
    private Map<String, List<OnLoadDate>> onLoadMap=new ConcurrentHashMap<>();
    /**
     * Makes a parked task look as if it had gone over the network itself: log ip/port, connection
     * id, failure type, exception, length and the raw response data all come from the task that
     * really ran. Does nothing if either task is null.
     */
    public void copyOnRoadTaskPropsFromOriginTask(Task originTask,Task targetTask){
        if(originTask==null||targetTask==null){
            return;
        }
        //1、ip/port/status等数据
        targetTask.setIpForLog(originTask.getIpForLog());
        targetTask.setPortForLog(originTask.getPortForLog());
        targetTask.setConnectionID(originTask.getConnectionID());
        targetTask.setFailType(originTask.getFailType());
        targetTask.setException(originTask.getException());
        targetTask.setResponseLength(originTask.getResponseLength());
        //2、数据
        targetTask.setResponseData(originTask.getResponseData());
    }
    public boolean requestOnLoad(final Task task, BusinessRequestEntity requestEntity,
                                 SOTPClient.WrapSOTPCallback callback) {
        boolean usePendingRequest = false;

        // Without a request bean no cache key can be built, so false lets the caller send the
        // request normally.
        if (requestEntity == null
                || requestEntity.getRequestBean() == null) {
            return false;
        }



        // The key must be derived the same way as in invokeOnLoadCallbacks, or the parked requests
        // would never be found again.
        String key = DefaultMemCachePolicy.cacheKeyWrap(requestEntity);
        if (TextUtils.isEmpty(key))
            return false;

        List<OnLoadDate> pendingQueue = null;
        boolean create = false;

        // A key that is present means a request is in flight: this task is flagged as on-load,
        // queued, and true tells the caller not to send it.
        if (onLoadMap.containsKey(key)) {
            pendingQueue = onLoadMap.get(key);
            if (pendingQueue != null) {
                // an identical request is already in flight; wait for its response
                task.setOnLoad(true);
                CommLogUtil.e("SOTPClient-OnLoad-SOTP", requestEntity.getToken());
                pendingQueue.add(new OnLoadDate(task, requestEntity, callback));
                return true;
            } else create = true;

        } else {
            create = true;
        }

        // First request for this key: a CopyOnWriteArrayList is registered so that later callers
        // can add to it while invokeOnLoadCallbacks iterates it. The caller's own task is not
        // queued, because it is the request whose response will be shared.
        if (create) {
            synchronized (onLoadMap) {
                if (pendingQueue == null) {
                    pendingQueue = new CopyOnWriteArrayList<>();
                    onLoadMap.put(key, pendingQueue);
                }
            }
        }
        // Always false on this path, so the caller goes on and sends the first request.
        return usePendingRequest;
    }

    /**
     * Delivers the response to every request queued under the same cache key.
     */

    public void invokeOnLoadCallbacks(BusinessRequestEntity requestEntity,
                                      BusinessResponseEntity msg, Task originTask) {


        // For example, A is sent, then B and C arrive with the same key and are queued as [B, C];
        // A's response then reaches B and C through this method, and the key is removed.
        String key = DefaultMemCachePolicy.cacheKeyWrap(requestEntity);
        if (TextUtils.isEmpty(key))
            return;

        List<OnLoadDate> pendingQueue = null;

        // With no entry for the key there is nobody to notify and nothing is changed.
        if (onLoadMap.containsKey(key)) {
            pendingQueue = onLoadMap.get(key);
            for (OnLoadDate pending : pendingQueue) {
                // This check runs once for every queued entry, and each time it removes the cache
                // entry named by the request's cacheConfig.cacheKey.
                if (requestEntity.getCacheConfig().removeCacheWhenUsedOnce) {
                    CommConfig.getInstance().getCacheHandler().removeCache(requestEntity.getCacheConfig().cacheKey);
                }
                if (pending == null)
                    continue;

                copyOnRoadTaskPropsFromOriginTask(originTask,pending.task);

                pending.callback.invokeCallback(pending.task, msg, pending.requestEntity);



            }
            // Removing the key closes the round, so the next identical request is sent again
            // instead of waiting.
            onLoadMap.remove(key);

        } else {
            return;
        }

    }
}
