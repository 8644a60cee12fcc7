/*
 * Merges requests that share a cache key, so only the first goes out while later ones wait for its
 * response. The first caller of requestOnLoad for a key creates that key's list and gets false,
 * meaning it should send. Later callers are appended and get true. When the response arrives,
 * getOnLoadCallbacks removes the whole list so its callbacks can be answered, and cancelOnLoad
 * drops any list holding a given request tag. Merging only applies when enableOnLoad allows it for
 * the request.
 */
package ctrip.android.httpv2.onroad;

import android.text.TextUtils;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.cache.CacheKeyProvider;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CTHTTPOnLoadHandler {

    /**
     * Keyed by the wrapped cache key; each list holds every request waiting on that key, the first
     * sender included.
     */
    private Map<String, List<OnLoadData>> onLoadMap = new ConcurrentHashMap<>();

    public boolean isOnLoad(String onLoadKey) {
        return onLoadMap.containsKey(onLoadKey);
    }

    /**
     * 是否有正在请求相同数据
     * 无，new一个队列，返回false
     * 有，加入队列，返回true
     */
    public boolean requestOnLoad(CTHTTPClient.RequestDetail requestDetail, CTHTTPCallback callback) {
        if(!enableOnLoad(requestDetail)) {
            return false;
        }
        boolean isOnLoad = true;
        String onLoadKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, requestDetail);
        // An empty key turns merging off for this request, so it is sent on its own.
        if(!TextUtils.isEmpty(onLoadKey)) {
            List onLoadCallbacks;
            // Lookup and insert share one lock with the removal in getOnLoadCallbacks, so two
            // callers racing on a new key cannot both see null and both be told to send.
            synchronized (onLoadMap){
                onLoadCallbacks = onLoadMap.get(onLoadKey);
                if (onLoadCallbacks == null) {
                    isOnLoad = false;
                    onLoadCallbacks = new CopyOnWriteArrayList();
                    onLoadMap.put(onLoadKey, onLoadCallbacks);
                }
                if(onLoadCallbacks != null) {
                    // The sender is added too, so the list later handed back by getOnLoadCallbacks
                    // includes its own callback.
                    onLoadCallbacks.add(new OnLoadData(callback, requestDetail));
                    if (isOnLoad) {
                        LogUtil.e("CTHTTPClient-OnLoad-HTTP:" + requestDetail.url + "," + onLoadKey + ", 请求放入在途队列");
                    } else {
                        LogUtil.e("CTHTTPClient-OnLoad-HTTP:" + requestDetail.url + "," + onLoadKey + ", 创建空在途队列");
                    }
                    return isOnLoad;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 取消在途队列
     */
    public void cancelOnLoad(String requestTag) {
        if(onLoadMap == null) {
            return;
        }
        //遍历key
        for (Map.Entry<String, List<OnLoadData>> entry : onLoadMap.entrySet()) {
            List<OnLoadData> datas = entry.getValue();
            for (OnLoadData data : datas) {
                //在途队列里面存在
                if (StringUtil.equals(data.requestDetail.requestTag, requestTag)) {
                    onLoadMap.remove(entry.getKey());
                    LogUtil.e("CTHTTPClient:请求取消" + data.requestDetail.url + "," + entry.getKey()+","+requestTag );
                    break;
                }
            }
        }
    }

    /**
     * 取出并移除在途队列的回调
     */
    public List<OnLoadData> getOnLoadCallbacks(CTHTTPClient.RequestDetail requestDetail) {
        if(!enableOnLoad(requestDetail)) {
            return null;
        }
        String onLoadKey = CacheKeyProvider.cacheKeyWrap(requestDetail.cacheConfig.cacheKey, requestDetail);
        List<OnLoadData> onLoadList;
        synchronized (onLoadMap) {
            // After this removal, the next request for the key finds no list, creates a new one
            // and sends its own call. Null comes back when merging is off or no list exists.
            onLoadList = onLoadMap.remove(onLoadKey);
        }
        return onLoadList;
    }

    @ProguardKeep
    public static class OnLoadData {
        public CTHTTPCallback callback;
        public CTHTTPClient.RequestDetail requestDetail;
        public OnLoadData(CTHTTPCallback callback, CTHTTPClient.RequestDetail requestDetail) {
            this.callback = callback;
            this.requestDetail = requestDetail;
        }
    }

    public boolean enableOnLoad(CTHTTPClient.RequestDetail requestDetail) {
        boolean enableOnLoad =false;
        // An explicit enableRoad value wins; when it is null, merging follows whether caching is
        // enabled, and a null cacheConfig means off.
        if(requestDetail.enableRoad == null){
            if(requestDetail.cacheConfig != null &&requestDetail.cacheConfig.enableCache){
                enableOnLoad = true;
            }
        }else {
            enableOnLoad = requestDetail.enableRoad;
        }
        return enableOnLoad;
    }

}
