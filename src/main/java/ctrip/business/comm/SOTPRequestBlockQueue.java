package ctrip.business.comm;

import android.text.TextUtils;

import ctrip.business.BusinessRequestEntity;
import ctrip.foundation.ProguardKeep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds SOTP requests while blocking is on and replays them through SOTPClient when
 * swipeBlockQueue runs; a single shared instance comes from getInstance.
 */
public class SOTPRequestBlockQueue {

    private List<RequestBlockItem> requestBlockItems;

    // 默认不 Block
    private boolean needBlock;

    private boolean needBlockCid;

    public SOTPRequestBlockQueue() {
        // Copy-on-write lets swipeBlockQueue iterate while other threads add items; items added
        // during a swipe stay queued for the next swipe.
        requestBlockItems = new CopyOnWriteArrayList<>();
        needBlock = false;
        needBlockCid = false;
    }

    public static SOTPRequestBlockQueue getInstance() {
        return InstanceHolder.instance;
    }

    public boolean isNeedBlockCid() {
        return needBlockCid;
    }

    public boolean needBlock(BusinessRequestEntity requestEntity) {
        if (requestEntity != null && !TextUtils.isEmpty(requestEntity.getHttpServiceCode())) {
            // 该服务号的请求不被 Block
            if ("18088".equalsIgnoreCase(requestEntity.getHttpServiceCode())) {
                return false;
            }
        }
        // Null entities and entities without a service code follow the global flag.
        return needBlock;
    }

    /**
     * 将请求放入缓存队列，等待被执行，注：如果不 {@link #needBlock(BusinessRequestEntity)} 则会被抛弃
     *
     * @param requestEntity 请求实体
     * @param sotpCallback 请求Callback
     */
    public void putIntoBlockQueue(BusinessRequestEntity requestEntity, SOTPClient.SOTPCallback sotpCallback) {
        // When blocking is off the request is dropped here, not sent, so callers must send it
        // themselves.
        if (!needBlock(requestEntity)) {
            return;
        }
        requestBlockItems.add(new RequestBlockItem(requestEntity, sotpCallback));
    }

    public void setNeedBlock(boolean needBlock) {
        this.needBlock = needBlock;
    }

    public void setNeedBlockCid(boolean needBlockCid) {
        this.needBlockCid = needBlockCid;
    }

    /**
     * Sends every queued request in insertion order, then removes the sent ones from the queue; it does not check or
     * reset needBlock.
     */
    public void swipeBlockQueue() {
        List<RequestBlockItem> sentItems = new ArrayList<>(requestBlockItems);
        for (RequestBlockItem requestBlockItem : sentItems) {
            SOTPClient.getInstance().sendSOTPRequest(requestBlockItem.requestEntity, requestBlockItem.sotpCallback);
        }
        requestBlockItems.removeAll(sentItems);
    }

    private static class InstanceHolder {
        public static final SOTPRequestBlockQueue instance = new SOTPRequestBlockQueue();
    }

    @ProguardKeep
    public static class RequestBlockItem {
        final BusinessRequestEntity requestEntity;
        final SOTPClient.SOTPCallback sotpCallback;

        public RequestBlockItem(BusinessRequestEntity requestEntity, SOTPClient.SOTPCallback sotpCallback) {
            this.requestEntity = requestEntity;
            this.sotpCallback = sotpCallback;
        }
    }
}
