/*
 * Caches recently sent common fast replies in one shared instance, keeping at most MAX_REPLY_COUNT
 * rows. insertFastReply records a sent reply with the current time, keeping one row per reply id,
 * then trims the table back to the newest rows by send time. getFastReplies reads them back newest
 * first and turns each row into a FastReplyContent whose id is the stored group id.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.database.model.CommonFastReplyDao;
import com.ctrip.implus.lib.model.CommonFastReply;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 通用快速回复的本地缓存
 */

public class CommonFastReplyRecord extends BaseRecord {

    private static CommonFastReplyRecord instance;
    /**
     * Cap on cached rows; the trim in insertFastReply keeps this many of the newest entries.
     */
    public static final int MAX_REPLY_COUNT = 10;//本地缓存的最大个数

    private CommonFastReplyRecord() {
    }

    public static synchronized CommonFastReplyRecord getInstance() {
        if (instance == null) {
            instance = new CommonFastReplyRecord();
        }

        return instance;
    }

    /**
     * 根据group_id去重
     */
    public long insertFastReply(FastReplyContent fastReplyContent) {
        L.d("enter insertFastReply method");
        long result = -1;
        // A null reply or an id of 0 returns -1 and stores nothing.
        if (null == fastReplyContent || fastReplyContent.getId() == 0) {
            L.w("insertFastReply; param is null");
            return result;
        }

        try {
            // An intermediate model carries the id, content and send time, stamped with the
            // current clock in milliseconds.
            CommonFastReply fastReply = new CommonFastReply();
            fastReply.setReplyId(fastReplyContent.getId());
            fastReply.setContent(fastReplyContent.getContent());
            fastReply.setSendTime(System.currentTimeMillis());

            // Lookup matches the Reply_id property against the reply's id, the same value written
            // through setGroupId on new rows, so a resend finds its earlier row.
            List<com.ctrip.implus.lib.database.model.CommonFastReply> fastReplies = getWriteSession().getCommonFastReplyDao().queryBuilder()
                    .where(CommonFastReplyDao.Properties.Reply_id.eq(fastReply.getReplyId()))
                    .list();
            com.ctrip.implus.lib.database.model.CommonFastReply commonFastReply = null;
            if (CollectionUtils.isEmpty(fastReplies)) {
                //插入
                commonFastReply = new com.ctrip.implus.lib.database.model.CommonFastReply();
                commonFastReply.setGroupId(fastReply.getReplyId());
                commonFastReply.setContent(fastReply.getContent());
                commonFastReply.setCreateTime(fastReply.getSendTime());
                result = getWriteSession().getCommonFastReplyDao().insert(commonFastReply);
            } else if (fastReplies.size() == 1) {
                //更新
                commonFastReply = fastReplies.get(0);
                if (commonFastReply == null)
                    return -1;

                // A resend refreshes only the time, moving the reply to the front of the
                // newest-first order; the stored content is kept and result stays -1.
                commonFastReply.setCreateTime(fastReply.getSendTime());
                getWriteSession().getCommonFastReplyDao().update(commonFastReply);
            } else {
                //删除，插入
                getWriteSession().getCommonFastReplyDao().deleteInTx(fastReplies);
                commonFastReply = new com.ctrip.implus.lib.database.model.CommonFastReply();
                commonFastReply.setGroupId(fastReply.getReplyId());
                commonFastReply.setContent(fastReply.getContent());
                commonFastReply.setCreateTime(fastReply.getSendTime());
                result = getWriteSession().getCommonFastReplyDao().insert(commonFastReply);
            }
            L.d("exit insertFastReply method; result = " + result);

            //通用的快速回复最多存10条记录，超过10条删除发送时间最久的记录
            QueryBuilder<com.ctrip.implus.lib.database.model.CommonFastReply> queryBuilder = getWriteSession().getCommonFastReplyDao().queryBuilder();
            // The check is >=, so at exactly 10 rows the same 10 are rewritten; with 11 rows, the
            // top 10 by send time are kept and the one with the oldest send time is dropped.
            Long currentCount = queryBuilder.count();
            if (currentCount >= MAX_REPLY_COUNT) {
                QueryBuilder<com.ctrip.implus.lib.database.model.CommonFastReply> queryBuilderWithLimit = getReadSession().getCommonFastReplyDao().queryBuilder();
                queryBuilderWithLimit.orderDesc(CommonFastReplyDao.Properties.Reply_send_time);
                queryBuilderWithLimit.limit(MAX_REPLY_COUNT);
                List<com.ctrip.implus.lib.database.model.CommonFastReply> fastReplyLast10Recorder = queryBuilderWithLimit.list();
                // Deletes every row without detaching cached entities, then reinserts the kept
                // list in one transaction, leaving only the newest MAX_REPLY_COUNT rows.
                DeleteQuery<com.ctrip.implus.lib.database.model.CommonFastReply> deleteQuery = getReadSession().getCommonFastReplyDao().queryBuilder().buildDelete();
                deleteQuery.executeDeleteWithoutDetachingEntities();
                getReadSession().getCommonFastReplyDao().insertInTx(fastReplyLast10Recorder);
            }

        } catch (Exception e) {
            // Errors are only logged; result holds the value reached before the failure.
            L.exception(e);
        }
        return result;
    }

    /**
     * 根据发送时间降序排，返回最近count条通用的快速回复列表，count为0则返回null
     */
    public List<FastReplyContent> getFastReplies(int count) {
        // A count of 0 returns null rather than an empty list; an empty table gives an empty list.
        if (count == 0) {
            return null;
        }

        try {
            QueryBuilder queryBuilder = getReadSession().getCommonFastReplyDao().queryBuilder();

            queryBuilder.orderDesc(CommonFastReplyDao.Properties.Reply_send_time);
            // limit caps the result at count rows, newest first.
            queryBuilder.limit(count);
            List<com.ctrip.implus.lib.database.model.CommonFastReply> replies = queryBuilder.list();
            if (null != replies) {
                List<FastReplyContent> replyContents = new ArrayList<>();
                for (com.ctrip.implus.lib.database.model.CommonFastReply reply : replies) {
                    FastReplyContent replyContent = new FastReplyContent();
                    replyContent.setContent(reply.getContent());
                    // The stored group id becomes the reply id handed back to callers, the value
                    // insertFastReply stored for that reply.
                    replyContent.setId(reply.getGroupId());
                    replyContents.add(replyContent);
                }
                return replyContents;
            }
        } catch (Exception e) {
            L.exception(e);
        }
        // Reached when an exception was logged or list() returned null.
        return null;
    }
}
