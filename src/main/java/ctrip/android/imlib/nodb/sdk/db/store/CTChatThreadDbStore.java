/*
 * Stores chat thread records, mapping between the IMThreadInfo model used by callers and the
 * Thread entity written through the thread DAO. A write first builds an entity from the model in
 * insertionRecordForThread. insertThreadWithEntity then upserts it by thread id: it reads any row
 * with that id and, if found, copies its primary id so the DAO updates instead of inserting. Reads
 * turn entities back into models with threadWithEntity. The store is a lazily created singleton,
 * and each public method catches and prints database exceptions, returning null or doing nothing.
 */
package ctrip.android.imlib.nodb.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.nodb.sdk.db.dao.ThreadDao;
import ctrip.android.imlib.nodb.sdk.db.entity.Thread;
import ctrip.android.imlib.nodb.sdk.model.IMThreadInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class CTChatThreadDbStore extends CTChatDbStoreTool{

    private static CTChatThreadDbStore threadDbStore = null;

    /**
     * The thread id lookup uses unique(), so it assumes one row per thread id; updating the
     * matched row in place keeps it that way.
     */
    private void insertThreadWithEntity(Thread thread){
        if(thread!=null) {
            try {
                Thread oldThread = getOpenReadableDb().getThreadDao().queryBuilder().where(ThreadDao.Properties.ThreadID.eq(thread.getThreadID())).unique();
                AbstractDao threadDao = getOpenWritableDb().getThreadDao();
                if(oldThread != null){
                    thread.setId(oldThread.getId());
                    threadDao.update(thread);
                }else {
                    threadDao.insert(thread);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when the thread id is empty, and insertThreadWithEntity treats null as nothing
     * to write; this is how insertThreads skips such items. The links and extend are copied as
     * they are, nulls included.
     */
    private Thread insertionRecordForThread(IMThreadInfo threadInfo){
        Thread thread = null;

        if(TextUtils.isEmpty(threadInfo.getThreadId())){
            return thread;
        }

        thread = new Thread();
        thread.setThreadID(threadInfo.getThreadId());
        thread.setSubject(threadInfo.getSubject());
        thread.setNativeLink(threadInfo.getNativeLink());
        thread.setHybirdLink(threadInfo.getHybridLink());
        thread.setH5Link(threadInfo.getH5Link());
        thread.setExtend(threadInfo.getExtend());
        return thread;
    }

    /**
     * Created once under the class lock; after the first call the outer check skips the locking.
     */
    public static CTChatThreadDbStore instance() {
        if (threadDbStore == null) {
            synchronized (CTChatThreadDbStore.class) {
                if (threadDbStore == null) {
                    threadDbStore = new CTChatThreadDbStore();
                }
            }
        }
        return threadDbStore;
    }

    /**
     * Inverse of insertionRecordForThread: copies the same six fields back, so a stored thread
     * comes back with the values it was written with.
     */
    private IMThreadInfo threadWithEntity(Thread thread){
        if(thread == null){
            return null;
        }
        IMThreadInfo threadInfo = new IMThreadInfo();
        threadInfo.setThreadId(thread.getThreadID());
        threadInfo.setSubject(thread.getSubject());
        threadInfo.setNativeLink(thread.getNativeLink());
        threadInfo.setHybridLink(thread.getHybirdLink());
        threadInfo.setH5Link(thread.getH5Link());
        threadInfo.setExtend(thread.getExtend());

        return  threadInfo;
    }

    /**
     * Returns null if the query itself throws. Returns an empty list for an empty table. If an
     * exception occurs during conversion, it returns the entries converted so far.
     */
    public List<IMThreadInfo> allThreads(){
        List<IMThreadInfo> threadInfos = null;
        try{
            List<Thread> threads = getOpenReadableDb().getThreadDao().queryBuilder().list();
            if(threads != null){
                threadInfos = new ArrayList<IMThreadInfo>();
                int leng = threads.size();
                for (int i=0;i<leng;i++){
                    IMThreadInfo thread = threadWithEntity(threads.get(i));
                    if(thread!=null){
                        threadInfos.add(thread);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return threadInfos;
    }

    /**
     * Answered by a full read through threadForId, so it is false for a null model, an empty id, a
     * missing row or a query failure.
     */
    public boolean containThread(IMThreadInfo threadInfo){
        if(threadInfo==null){
            return false;
        }

        if(threadForId(threadInfo.getThreadId())!=null){
            return true;
        }
        return false;
    }

    public void deleteAllThreads(){
        try{
            getOpenWritableDb().getThreadDao().deleteAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bulk delete by thread id; it runs as a single delete statement and does not detach matching
     * entities from the DAO.
     */
    public void deleteThreadForId(String threadID){

        if(TextUtils.isEmpty(threadID)){
            return ;
        }

        try {
            getOpenWritableDb().getThreadDao().queryBuilder().where(ThreadDao.Properties.ThreadID.eq(threadID)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * An empty id returns before any database work.
     */
    public void insertThread(IMThreadInfo threadInfo){

        if(TextUtils.isEmpty(threadInfo.getThreadId())){
            return;
        }

        insertThreadWithEntity(insertionRecordForThread(threadInfo));
    }

    /**
     * Each item is upserted separately with its own lookup, and no transaction is opened here;
     * items with empty ids are skipped without notice.
     */
    public void insertThreads(List<IMThreadInfo> threadInfos){
        if(threadInfos==null||threadInfos.size()==0){
            return;
        }

        int leng = threadInfos.size();
        for(int i=0;i<leng;i++){
            insertThreadWithEntity(insertionRecordForThread(threadInfos.get(i)));
        }
    }

    /**
     * Returns null for an empty id, when no row matches, or when the query throws.
     */
    public IMThreadInfo threadForId(String threadID){

        if(TextUtils.isEmpty(threadID)){
            return null;
        }

        try{
            Thread thread = getOpenReadableDb().getThreadDao().queryBuilder().where(ThreadDao.Properties.ThreadID.eq(threadID)).unique();
            if(thread != null){
                return threadWithEntity(thread);
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The result has the same length and order as the input, with null wherever an id is empty or
     * unmatched; for example, ids [a, missing] give [threadA, null]. A null input list gives null,
     * not an empty list.
     */
    public List<IMThreadInfo> threadForIds(List<String> threadIDs){
        if(threadIDs!=null){

            List<IMThreadInfo> threadList = new ArrayList<IMThreadInfo>();
            int leng = threadIDs.size();
            for (int i=0;i<leng;i++){
                threadList.add(threadForId(threadIDs.get(i)));
            }
            return threadList;
        }
        return null;
    }

}
