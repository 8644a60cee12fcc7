/*
 * Sends chat messages of several kinds through a singleton manager. Each typed send method checks
 * the message content, uploads any local media or file through CosManager, fills the remote URLs
 * into the content, and hands the message to the TCP pipe. The TCP pipe falls back to an HTTP pipe
 * when the XMPP connection is not initialised or throws. The HTTP pipe keeps a queue of messages
 * and a map of callbacks keyed by local id; each finished request writes the server's id, time and
 * status to the local store, reports to the callback and polls the next queued message. Static
 * maps track running file and video uploads by local id, so a repeated send reattaches to the
 * running uploader, and doOnStart must run before any queue use.
 */
package ctrip.android.imlib.nodb.sdk.msg;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ctrip.android.imlib.nodb.sdk.IMSDK;
import ctrip.android.imlib.nodb.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.callback.IMUploadAndSendMessageCallBack;
import ctrip.android.imlib.nodb.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.nodb.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.nodb.sdk.config.IMUrlConfig;
import ctrip.android.imlib.nodb.sdk.constant.ConversationType;
import ctrip.android.imlib.nodb.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.nodb.sdk.constant.MessageStatus;
import ctrip.android.imlib.nodb.sdk.cos.CosManager;
import ctrip.android.imlib.nodb.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.nodb.sdk.db.util.IMLogger;
import ctrip.android.imlib.nodb.sdk.event.IMFileUploadEvent;
import ctrip.android.imlib.nodb.sdk.manager.IMConnectManager;
import ctrip.android.imlib.nodb.sdk.manager.IMManager;
import ctrip.android.imlib.nodb.sdk.model.IMAudioMessage;
import ctrip.android.imlib.nodb.sdk.model.IMCardMessage;
import ctrip.android.imlib.nodb.sdk.model.IMFileMessage;
import ctrip.android.imlib.nodb.sdk.model.IMImageMessage;
import ctrip.android.imlib.nodb.sdk.model.IMMessage;
import ctrip.android.imlib.nodb.sdk.model.IMVideoMessage;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.support.CtripFileUploader;
import ctrip.android.imlib.nodb.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.nodb.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import ctrip.android.imlib.nodb.sdk.utils.ImageUtil;
import ctrip.android.imlib.nodb.sdk.utils.MessageUtil;
import ctrip.android.imlib.nodb.sdk.utils.StringUtil;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IMSendMessageManager
  extends IMManager
{
  /**
   * Running uploader per message local id. updateUploadStatus creates the map on first use, and
   * getCurrentInstance treats a null map as having no entries.
   */
  public static Map<String, CtripFileUploader> fileUploadingInstance;
  /**
   * Local ids whose upload has started and not yet reported back. updateUploadStatus keeps this
   * list in step with fileUploadingInstance and never adds the same id twice.
   */
  public static List<String> fileUploadingList;
  /**
   * Number of HTTP send failures in a row, from 1 to 3 and chosen once when the class loads, at
   * which getSendMsgTimeout switches to the short timeout.
   */
  private static final int HTTP_FAIL_TIME_SWITCH = new Random().nextInt(3) + 1;
  private static final int HTTP_SEND_MSG_TIMEOUT_MS;
  private static final int HTTP_SEND_MSG_TIMEOUT_SHORT_MS;
  /**
   * Eager singleton, returned by instance().
   */
  private static final IMSendMessageManager inst = new IMSendMessageManager();
  /**
   * Callbacks waiting for an HTTP send, keyed by local id. sendHttpMessage removes the entry when
   * its request starts, so each registered callback serves at most one request.
   */
  private ConcurrentHashMap<String, IMSendMessageCallBack> chatCallBacks;
  /**
   * First-in first-out queue for the HTTP pipe, created in doOnStart. sendChatMessageQueue takes
   * at most one message from it per call.
   */
  private ConcurrentLinkedQueue<IMMessage> chatQueue;
  private IMLogger logger = IMLogger.getLogger(IMSendMessageManager.class);
  /**
   * Tags returned by the HTTP client for send requests, appended after each request starts; the
   * list is created on first use.
   */
  private List<String> requestTagList;
  /**
   * HTTP send failures since the last answered request. Any SUCCESS reply resets it, even when the
   * server's status code marks the message as not delivered.
   */
  private int sendFailCount = 0;
  
  static
  {
    // Short timeout is 3000, 4000 or 5000 ms. With a switch value of 2, for example, two failures
    // in a row drop later sends from a normal 8000 ms to this value.
    HTTP_SEND_MSG_TIMEOUT_SHORT_MS = (new Random().nextInt(3) + 3) * 1000;
    // Normal timeout is a whole number of seconds from 5000 to 10000 ms, fixed for the life of the
    // class.
    HTTP_SEND_MSG_TIMEOUT_MS = (new Random().nextInt(6) + 5) * 1000;
  }
  
  /**
   * Marks the stored message ERROR, finding the row by partner JID and local id. It does not touch
   * the callback or the message object, so callers set the send status and notify the callback
   * themselves.
   */
  private void doSendMessageFailed(IMMessage message)
  {
    this.logger.d("doSendMessageFailed in ...");
    CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndLocalID(message.getPartnerJId(), message.getLocalId(), MessageStatus.ERROR.getValue());
  }
  
  /**
   * Returns the uploader registered for a local id. It returns null for an empty id, the "-1" id,
   * a null map or an unknown id. The upload methods use the result to attach a new callback
   * instead of starting a second upload.
   */
  public static CtripFileUploader getCurrentInstance(String localId)
  {
    if ((!TextUtils.isEmpty(localId)) && (!localId.equals("-1")))
    {
      Map<String, CtripFileUploader> uploaders = fileUploadingInstance;
      if ((uploaders != null) && (uploaders.containsKey(localId))) {
        return fileUploadingInstance.get(localId);
      }
    }
    return null;
  }
  
  /**
   * While sendFailCount is below HTTP_FAIL_TIME_SWITCH the normal timeout is used. With a switch
   * of 3, for example, the short one applies from the third failure in a row until a SUCCESS reply
   * resets the count. A chosen value that is not positive falls back to 5000 ms.
   */
  private int getSendMsgTimeout()
  {
    // after repeated HTTP failures the shorter timeout is used
    int timeout;
    if (this.sendFailCount >= HTTP_FAIL_TIME_SWITCH) {
      timeout = HTTP_SEND_MSG_TIMEOUT_SHORT_MS;
    } else {
      timeout = HTTP_SEND_MSG_TIMEOUT_MS;
    }
    if (timeout <= 0) {
      return 5000;
    }
    return timeout;
  }
  
  /**
   * Maps the message onto the HTTP send parameters. Type and body come from MessageUtil, with the
   * body call's flag set to true, and the subject is always empty.
   */
  private HashMap<String, Object> httpRequestWithMessage(IMMessage message)
  {
    HashMap<String, Object> params = new HashMap<>();
    params.put("localId", message.getLocalId());
    params.put("localTimeStamp", message.getSentTime());
    params.put("partnerJid", message.getPartnerJId());
    params.put("msgType", Integer.valueOf(MessageUtil.getXmppMessageType(message)));
    params.put("messageBody", MessageUtil.getXmppMessageBody(message, true));
    String type;
    if (message.getConversationType() == ConversationType.CHAT) {
      type = "chat";
    } else if (message.getConversationType() == ConversationType.GROUP_CHAT) {
      type = "groupchat";
    } else {
      // Conversation types other than chat and group chat send an empty type.
      type = "";
    }
    params.put("type", type);
    params.put("biztype", Integer.valueOf(message.getBizType()));
    params.put("subject", "");
    params.put("resource", XMPPTCPConnectionConfiguration.CLIENT_RESOURCE);
    params.put("threadId", message.getThreadId());
    return params;
  }
  
  /**
   * Base field map for action logging of an HTTP send, with sendType always "http".
   * sendHttpMessage adds result fields such as msgId, chatType and error codes to this same map
   * before logging it.
   */
  private Map<String, String> initUBTActionParams(IMMessage message)
  {
    HashMap params = new HashMap();
    params.put("msgId", message.getLocalId());
    params.put("sendType", "http");
    params.put("bizType", message.getBizType());
    params.put("msgFrom", message.getSenderJId());
    params.put("msgTo", message.getPartnerJId());
    params.put("type", MessageUtil.getXmppMessageType(message));
    return params;
  }
  
  public static IMSendMessageManager instance()
  {
    return inst;
  }
  
  /**
   * Checks a video message before it is sent. A null message or null content is reported to the
   * callback when one is given. A size of zero or less is also reported and additionally marks the
   * stored message ERROR. Returns true only when all checks pass.
   */
  private boolean isLegalVideoMessage(IMMessage message, IMSendMessageCallBack callBack)
  {
    if (message == null)
    {
      this.logger.e("sendVideoMessage exception with null message");
      if (callBack != null) {
        callBack.onSent(null, MessageSendStatus.ERROR, "illegal message: message can't be null.");
      }
      return false;
    }
    IMVideoMessage content = (IMVideoMessage)message.getContent();
    if (content == null)
    {
      this.logger.e("sendVideoMessage exception with null message content");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content: message content can't be null.");
      }
      return false;
    }
    if (content.getSize() <= 0L)
    {
      this.logger.d("file size <= 0");
      callBack.onSent(message, MessageSendStatus.ERROR, "file size <= 0");
      doSendMessageFailed(message);
      return false;
    }
    return true;
  }
  
  /**
   * Tells from fileUploadingList whether an upload for this local id is running. An empty id or
   * the "-1" id is never reported as uploading, and neither is any id while the list is still
   * null.
   */
  public static boolean isUploading(String localId)
  {
    if ((!TextUtils.isEmpty(localId)) && (!"-1".equals(localId)))
    {
      List<String> uploadingList = fileUploadingList;
      if (uploadingList != null) {
        return uploadingList.contains(localId);
      }
    }
    return false;
  }
  
  /**
   * A video counts as already uploaded when its url is non-empty and StringUtil.isUrl accepts it.
   */
  private boolean isVideoUploaded(IMVideoMessage content)
  {
    String url = content.getUrl();
    return (!TextUtils.isEmpty(url)) && (StringUtil.isUrl(url));
  }
  
  /**
   * Copies the EXIF Orientation tag from the source image onto a generated JPEG so the thumbnail
   * and upload copies keep the source's rotation. sendImageMessage later reads this tag back from
   * the thumbnail to swap width and height, so this must run before that read. An I/O error is
   * printed and the target is left as it was.
   */
  private void restoreExifOrientation(String sourcePath, String targetPath)
  {
    try
    {
      ExifInterface targetExif = new ExifInterface(targetPath);
      ExifInterface sourceExif = new ExifInterface(sourcePath);
      targetExif.setAttribute("Orientation", sourceExif.getAttribute("Orientation"));
      targetExif.saveAttributes();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Starts at most one HTTP request per call. Each request's result handler calls this again, so
   * the queue keeps draining after every send, whether it succeeded or failed.
   */
  private void sendChatMessageQueue(boolean doConnectionCheck)
  {
    if (this.chatQueue.isEmpty()) {
      return;
    }
    // poll can still return null if another thread emptied the queue after the isEmpty check.
    IMMessage message = this.chatQueue.poll();
    if (message != null) {
      sendHttpMessage(message, doConnectionCheck);
    }
  }
  
  /**
   * Posts one message to the HTTP send endpoint with the current timeout. The callback is taken
   * out of chatCallBacks before the request, so a resend must register it again through
   * sendMessageWithHttpPipe. The result handler updates the store, notifies the callback, starts
   * the next queued message and logs timing metrics.
   */
  private void sendHttpMessage(final IMMessage message, final boolean doConnectionCheck)
  {
    this.logger.d("sendHttpMessage in...");
    // Start time of this request. It is used for the HTTP-only time and to shift the queue time in
    // the total.
    final long httpStartTime = System.currentTimeMillis();
    String url = IMUrlConfig.getSendHttpMessageUrl();
    HashMap<String, Object> params = httpRequestWithMessage(message);
    String localId = message.getLocalId();
    IMSendMessageCallBack storedCallBack;
    if ((this.chatCallBacks != null) && (this.chatCallBacks.containsKey(localId)))
    {
      storedCallBack = this.chatCallBacks.get(localId);
      this.chatCallBacks.remove(localId);
    }
    else
    {
      storedCallBack = null;
    }
    final Map userInfo = initUBTActionParams(message);
    final IMSendMessageCallBack callBack = storedCallBack;
    String requestTag = IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>()
    {
      public void onResult(IMResultCallBack.ErrorCode code, JSONObject response, Exception exception)
      {
        long now = System.currentTimeMillis();
        // Example: queued at 1000, request started at 1200, TCP time 500 and result at 2000 gives
        // 2000 - 200 - 500 = 1300 ms. With no TCP time recorded, the total is instead 2000 - 1000
        // = 1000 ms measured from queueing.
        long totalTime = now - (httpStartTime - message.getHttpInQueueTime()) - message.getTcpSendTimeTime();
        if (message.getTcpSendTimeTime() == 0L) {
          totalTime = now - message.getHttpInQueueTime();
        }
        long httpTime = now - httpStartTime;
        // Only a SUCCESS code with a non-null body counts as a server answer. A null body or any
        // other code takes the failure branch below.
        if ((code == IMResultCallBack.ErrorCode.SUCCESS) && (response != null))
        {
          IMSendMessageManager.this.logger.d("sendHttpMessage response");
          IMSendMessageManager.this.sendFailCount = 0;
          MessageStatus status = MessageStatus.ERROR;
          JSONObject statusObject = response.optJSONObject("status");
          String resultMsg;
          int resultCode;
          // Without a status object the code defaults to 0, so the message counts as sent. With
          // one, a missing code is also 0 and a missing msg becomes the default error text.
          if (statusObject != null)
          {
            resultMsg = statusObject.optString("msg", "send message error");
            resultCode = statusObject.optInt("code", 0);
          }
          else
          {
            resultMsg = "";
            resultCode = 0;
          }
          // result codes 0 and 3 count as delivered
          boolean sent = false;
          if ((resultCode == 3) || (resultCode == 0))
          {
            sent = true;
            // chatType is recorded only for delivered messages, and any conversation type other
            // than CHAT is logged as groupchat.
            userInfo.put("chatType", message.getConversationType() == ConversationType.CHAT ? "chat" : "groupchat");
          }
          message.setSendResultCode(resultCode);
          message.setSendResultReason(resultMsg);
          if (sent) {
            status = MessageStatus.SENT;
          }
          // optString yields an empty string for an absent field, so a delivered reply without
          // msgId stores and reports an empty id.
          String msgId = response.optString("msgId");
          String msgCreateTime = response.optString("msgCreateTime");
          userInfo.put("msgId", msgId);
          userInfo.put("localId", message.getLocalId());
          // The record is built in this order for updateRecordForConversationId: server message
          // id, creation time, then the status value as text.
          List record = new ArrayList();
          record.add(msgId);
          record.add(msgCreateTime);
          record.add("" + status.getValue());
          CTChatMessageDbStore.instance().updateRecordForConversationId(message.getPartnerJId(), message.getLocalId(), record);
          // The message id and send status are set on the message object only when a callback was
          // registered. Without one, only the stored record changes.
          if (callBack != null) {
            if (status == MessageStatus.SENT)
            {
              message.setMessageId(msgId);
              message.setSendStatus(MessageSendStatus.SENT);
              callBack.onSent(message, MessageSendStatus.SENT, "send message success");
            }
            else
            {
              message.setSendStatus(MessageSendStatus.ERROR);
              callBack.onSent(message, MessageSendStatus.ERROR, "--request response data error");
            }
          }
          // The next queued message starts before metrics are logged and carries the same
          // connection-check flag as this request.
          IMSendMessageManager.this.sendChatMessageQueue(doConnectionCheck);
          // The flag is true when the TCP pipe threw, so a successful HTTP answer then triggers a
          // check of the XMPP connection.
          if (doConnectionCheck) {
            IMXMPPManager.instance().checkConnection();
          }
          userInfo.put("err_code", "" + resultCode);
          userInfo.put("err_msg", resultMsg);
          // Any nonzero code, including 3, which still counts as delivered, is also logged as a
          // send exception. The success monitor is logged for every answered request.
          if (resultCode != 0) {
            CtripActionLogUtil.logMetrics("o_imtcp_send_exception", totalTime / 1000.0D, userInfo);
          }
          CtripActionLogUtil.logMonitor("o_imtcp_send_success", totalTime / 1000.0D, userInfo);
          CtripActionLogUtil.logMonitor("o_im_http_send_success_tcpretry", httpTime / 1000.0D, userInfo);
        }
        else
        {
          IMSendMessageManager.this.logger.d("sendHttpMessage onFailure");
          // Raises the failure count that getSendMsgTimeout compares with HTTP_FAIL_TIME_SWITCH.
          IMSendMessageManager.this.sendFailCount++;
          CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndLocalID(message.getPartnerJId(), message.getLocalId(), MessageStatus.ERROR.getValue());
          if (callBack != null)
          {
            message.setSendStatus(MessageSendStatus.ERROR);
            callBack.onSent(message, MessageSendStatus.ERROR, "net error");
          }
          // The queue keeps draining after a failure, but no connection check is made on this
          // path.
          IMSendMessageManager.this.sendChatMessageQueue(doConnectionCheck);
          userInfo.put("error", exception != null ? exception.toString() : "");
          CtripActionLogUtil.logMonitor("o_imtcp_send_fail", totalTime / 1000.0D, userInfo);
          CtripActionLogUtil.logMonitor("o_im_http_send_fail_tcpretry", httpTime / 1000.0D, userInfo);
        }
      }
    }, getSendMsgTimeout());
    if (this.requestTagList == null) {
      this.requestTagList = new ArrayList();
    }
    this.requestTagList.add(requestTag);
  }
  
  /**
   * Records the start or end of an upload for a local id. The event is posted first in both cases;
   * then the id and uploader are added to, or removed from, the two static collections, which are
   * created on first use. Empty and "-1" ids are ignored. A repeated start keeps a single list
   * entry but replaces the stored uploader.
   */
  public static void updateUploadStatus(String localId, boolean uploading, CtripFileUploader uploader)
  {
    if (!TextUtils.isEmpty(localId))
    {
      if (localId.equals("-1")) {
        return;
      }
      EventBus.getDefault().post(new IMFileUploadEvent(localId, uploading));
      if (fileUploadingList == null) {
        fileUploadingList = new ArrayList();
      }
      if (fileUploadingInstance == null) {
        fileUploadingInstance = new HashMap();
      }
      if (uploading)
      {
        if (!fileUploadingList.contains(localId)) {
          fileUploadingList.add(localId);
        }
        fileUploadingInstance.put(localId, uploader);
      }
      else
      {
        fileUploadingList.remove(localId);
        fileUploadingInstance.remove(localId);
      }
    }
  }
  
  /**
   * Uploads the local voice file. On success it sets the content's url to the remote path and its
   * file name from that path, sends through the TCP pipe, then inserts the message into the store.
   * A null result, a failed upload or an exception while filling the content each report ERROR to
   * the callback and mark the stored message failed.
   */
  private void uploadAndSendAudioMessage(final IMMessage message, final IMSendMessageCallBack callBack)
  {
    this.logger.d("uploadAndSendAudioMessage in...");
    IMAudioMessage content = (IMAudioMessage)message.getContent();
    CosManager.instance().uploadVoiceFileList(content.getPath(), new CtripFileUploader.UploadFileListCallBack()
    {
      public void complete(CtripFileUploader.UploadResultInfo info)
      {
        if (info != null)
        {
          IMSendMessageManager.this.logger.d("uploadAndSendAudioMessage & uploadVoice complete--infoList-");
          try
          {
            if (info.uploadSuccess)
            {
              String remoteFilePath = info.remoteFilePath;
              IMAudioMessage audioContent = (IMAudioMessage)message.getContent();
              audioContent.setUrl(remoteFilePath);
              audioContent.setFileName(FileUtil.getFileName(remoteFilePath));
              IMSendMessageManager.this.logger.d("uploadVoice complete and servicePath---" + remoteFilePath);
              message.setContent(audioContent);
              IMSendMessageManager.this.sendMessageWithTcpPipe(message, callBack);
              CTChatMessageDbStore.instance().insertMessage(message);
            }
            else
            {
              IMSendMessageManager.this.logger.d("uploadVoice onFailure:--uploadResultInfo.uploadResult: false");
              message.setSendStatus(MessageSendStatus.ERROR);
              callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure:--uploadResultInfo.uploadResult: false");
              IMSendMessageManager.this.doSendMessageFailed(message);
            }
          }
          catch (Exception e)
          {
            IMSendMessageManager.this.logger.d("uploadVoice onFailure:--exception:" + e.getMessage());
            message.setSendStatus(MessageSendStatus.ERROR);
            callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure:--exception:" + e.getMessage());
            IMSendMessageManager.this.doSendMessageFailed(message);
          }
        }
        else
        {
          IMSendMessageManager.this.logger.d("uploadAudio onFailure: audio upload return null list");
          message.setSendStatus(MessageSendStatus.ERROR);
          callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure");
          IMSendMessageManager.this.doSendMessageFailed(message);
        }
      }
      
      // Progress reports only log here; all sending for audio happens in complete.
      public void process(@NonNull CtripFileUploader.UploadResultInfo info)
      {
        IMSendMessageManager.this.logger.d("uploadAndSendAudioMessage & uploadVoice process--uploadResult-" + info.uploadSuccess);
      }
    });
  }
  
  /**
   * Uploads the card's local image, then sets both the card's image URL and its click URL to the
   * remote path before sending through the TCP pipe and inserting into the store. Failures follow
   * the same three cases as the audio upload: null result, failed upload, or an exception while
   * filling the content.
   */
  private void uploadAndSendCarMessage(final IMMessage message, final String imageLocalPath, final IMSendMessageCallBack resultCallback)
  {
    this.logger.d("uploadAndSendCarMessage in...");
    CosManager.instance().uploadImageFile(imageLocalPath, new CtripFileUploader.UploadFileListCallBack()
    {
      public void complete(CtripFileUploader.UploadResultInfo info)
      {
        IMSendMessageManager.this.logger.d("uploadAndSendCarMessage & uploadImage  complete--infoList-");
        if (info != null)
        {
          try
          {
            if (info.uploadSuccess)
            {
              ImageUtil.getImageOpts(imageLocalPath);
              ImageUtil.getThumbnailSizeForServer(imageLocalPath);
              String remoteFilePath = info.remoteFilePath;
              IMSendMessageManager.this.logger.d("uploadPicture complete and servicePath---" + remoteFilePath);
              IMCardMessage cardContent = (IMCardMessage)message.getContent();
              cardContent.setImageUrl(remoteFilePath);
              cardContent.setClickUrl(remoteFilePath);
              message.setContent(cardContent);
              IMSendMessageManager.this.sendMessageWithTcpPipe(message, resultCallback);
              CTChatMessageDbStore.instance().insertMessage(message);
            }
            else
            {
              IMSendMessageManager.this.logger.d("uploadPicture onFailure:--uploadResultInfo.uploadResult: false");
              message.setSendStatus(MessageSendStatus.ERROR);
              resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure:--uploadResultInfo.uploadResult: false");
              IMSendMessageManager.this.doSendMessageFailed(message);
            }
          }
          catch (Exception e)
          {
            IMSendMessageManager.this.logger.d("uploadPicture onFailure:--parse image upload exception:");
            message.setSendStatus(MessageSendStatus.ERROR);
            resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure:--parse image upload exception:");
            IMSendMessageManager.this.doSendMessageFailed(message);
          }
        }
        else
        {
          IMSendMessageManager.this.logger.d("uploadPicture onFailure: image upload return null list");
          message.setSendStatus(MessageSendStatus.ERROR);
          resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure: image upload return null list");
          IMSendMessageManager.this.doSendMessageFailed(message);
        }
      }
      
      public void process(@NonNull CtripFileUploader.UploadResultInfo info)
      {
        IMSendMessageManager.this.logger.d("uploadAndSendCarMessage & uploadImage process--uploadResult-" + info.uploadSuccess);
      }
    });
  }
  
  /**
   * Uploads an office file and sends the message once the upload reports back. Unlike the audio
   * and image uploads, the result is handled in process and complete does nothing. On success the
   * remote path becomes the file URL before the TCP send and store insert; on failure ERROR is
   * reported and the stored message is marked failed.
   */
  private void uploadAndSendFileMessage(final IMMessage message, final IMSendMessageCallBack callBack)
  {
    this.logger.d("uploadAndSendFileMessage in...");
    IMFileMessage content = (IMFileMessage)message.getContent();
    CtripFileUploader.UploadFileListCallBack uploadCallBack = new CtripFileUploader.UploadFileListCallBack()
    {
      public void complete(CtripFileUploader.UploadResultInfo info) {}
      
      public void process(@NonNull CtripFileUploader.UploadResultInfo info)
      {
        // The upload record is cleared before the callback hears the result, so isUploading is
        // already false for this id if the callback resends it.
        IMSendMessageManager.updateUploadStatus(message.getLocalId(), false, null);
        if (info.uploadSuccess)
        {
          IMSendMessageManager.this.logger.d("uploadAndSendFileMessage complete and servicePath---" + info.remoteFilePath);
          IMFileMessage fileContent = (IMFileMessage)message.getContent();
          fileContent.setFileUrl(info.remoteFilePath);
          message.setContent(fileContent);
          IMSendMessageManager.this.sendMessageWithTcpPipe(message, callBack);
          CTChatMessageDbStore.instance().insertMessage(message);
        }
        else
        {
          message.setSendStatus(MessageSendStatus.ERROR);
          callBack.onSent(message, MessageSendStatus.ERROR, "uploadAndSendFileMessage onFailure:--uploadResultInfo.uploadResult: false");
          IMSendMessageManager.this.doSendMessageFailed(message);
        }
      }
    };
    // an upload already running for this message only gets the new callback
    if (isUploading(message.getLocalId()))
    {
      CtripFileUploader currentUploader = getCurrentInstance(message.getLocalId());
      if (currentUploader != null)
      {
        this.logger.d("uploadAndSendFileMessage & updateCallBack");
        currentUploader.updateCallBack(uploadCallBack);
        return;
      }
    }
    // The new upload is registered as running right after it starts, so a later send of the same
    // local id reattaches to it. An id that is listed but has no stored uploader also reaches this
    // line and starts a new upload.
    CtripFileUploader uploader = CosManager.instance().uploadOfficeFileList(content.getFilePath(), uploadCallBack);
    updateUploadStatus(message.getLocalId(), true, uploader);
  }
  
  private void uploadAndSendImageMessage(final IMMessage message, final String imageOriginUrl, final String imageThumbUrl, final IMSendMessageCallBack resultCallback)
  {
    this.logger.d("uploadAndSendImageMessage in...");
    CosManager.instance().uploadImageFile(imageOriginUrl, new CtripFileUploader.UploadFileListCallBack()
    {
      public void complete(CtripFileUploader.UploadResultInfo info)
      {
        if (info != null)
        {
          try
          {
            IMSendMessageManager.this.logger.d("uploadAndSendImageMessage: uploadResultInfo: " + info.uploadSuccess);
            if (info.uploadSuccess)
            {
              String remoteFilePath = info.remoteFilePath;
              String thumbUrl = null;
              // the thumbnail URL is the remote path with the size suffix inserted before the extension
              if ((!TextUtils.isEmpty(remoteFilePath)) && (remoteFilePath.contains(".")))
              {
                // lastIndexOf finds the final dot. For a remote path a/b/pic.jpg and a size suffix
                // S, the thumbnail URL is a/b/pic followed by S and then .jpg. A remote path with
                // no dot leaves the thumbnail URL null.
                int dotIndex = remoteFilePath.lastIndexOf(".");
                String thumbnailSize = ImageUtil.getThumbnailSizeForServer(imageThumbUrl);
                thumbUrl = remoteFilePath.substring(0, dotIndex) + thumbnailSize + remoteFilePath.substring(dotIndex);
              }
              IMImageMessage imageContent = (IMImageMessage)message.getContent();
              imageContent.setImageUrl(remoteFilePath);
              imageContent.setThumbUrl(thumbUrl);
              message.setContent(imageContent);
              IMSendMessageManager.this.sendMessageWithTcpPipe(message, resultCallback);
              CTChatMessageDbStore.instance().insertMessage(message);
              // Generated local files are deleted only after a successful upload. A GIF is sent
              // from the user's own file, which is used as both paths, so it is kept.
              if (!imageOriginUrl.equals(imageThumbUrl))
              {
                FileUtil.deleteFile(imageOriginUrl);
                FileUtil.deleteFile(imageThumbUrl);
              }
            }
            else
            {
              message.setSendStatus(MessageSendStatus.ERROR);
              resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadResultInfo: false");
              IMSendMessageManager.this.doSendMessageFailed(message);
            }
          }
          catch (Exception e)
          {
            IMSendMessageManager.this.logger.d("uploadPicture onFailure:--parse image upload exception:" + e);
            message.setSendStatus(MessageSendStatus.ERROR);
            resultCallback.onSent(message, MessageSendStatus.ERROR, "parse image upload exception: " + e);
            IMSendMessageManager.this.doSendMessageFailed(message);
          }
        }
        else
        {
          message.setSendStatus(MessageSendStatus.ERROR);
          resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadResultInfo is null");
          IMSendMessageManager.this.doSendMessageFailed(message);
        }
      }
      
      public void process(@NonNull CtripFileUploader.UploadResultInfo info)
      {
        IMSendMessageManager.this.logger.d("uploadAndSendImageMessage & uploadImage process--uploadResult-" + info.uploadSuccess);
      }
    });
  }
  
  /**
   * Uploads the local video under its local id. In process it clears the upload record and passes
   * the raw result to onUploaded. It then either fills in the remote video URL and cover URL and
   * sends, or reports ERROR and marks the stored message failed; complete does nothing.
   */
  private void uploadAndSendVideoMessage(final IMMessage message, final IMUploadAndSendMessageCallBack callBack)
  {
    this.logger.d("uploadAndSendVideoMessage in...");
    IMVideoMessage content = (IMVideoMessage)message.getContent();
    CtripFileUploader.UploadFileListCallBack uploadCallBack = new CtripFileUploader.UploadFileListCallBack()
    {
      public void complete(CtripFileUploader.UploadResultInfo info) {}
      
      public void process(@NonNull CtripFileUploader.UploadResultInfo info)
      {
        IMSendMessageManager.updateUploadStatus(message.getLocalId(), false, null);
        callBack.onUploaded(info);
        if (info.uploadSuccess)
        {
          IMSendMessageManager.this.logger.d("uploadAndSendVideoMessage complete and servicePath---" + info.remoteFilePath);
          IMVideoMessage videoContent = (IMVideoMessage)message.getContent();
          videoContent.setUrl(info.remoteFilePath);
          // The cover URL is the configured cover base with the uploader's coverUrl appended
          // directly; no separator is added.
          videoContent.setCover(IMUrlConfig.getVideoCoverUrl() + info.coverUrl);
          message.setContent(videoContent);
          IMSendMessageManager.this.sendMessageWithTcpPipe(message, callBack);
          CTChatMessageDbStore.instance().insertMessage(message);
        }
        else
        {
          message.setSendStatus(MessageSendStatus.ERROR);
          callBack.onSent(message, MessageSendStatus.ERROR, "uploadResultInfo.uploadResult: false");
          IMSendMessageManager.this.doSendMessageFailed(message);
        }
      }
    };
    // an upload already running for this message only gets the new callback
    if (isUploading(message.getLocalId()))
    {
      CtripFileUploader currentUploader = getCurrentInstance(message.getLocalId());
      if (currentUploader != null)
      {
        this.logger.d("uploadAndSendVideoMessage & updateCallBack");
        currentUploader.updateCallBack(uploadCallBack);
        return;
      }
    }
    // Registered as running right after it starts, as in the file upload, so a repeated send of
    // this local id reattaches its callback.
    CtripFileUploader uploader = CosManager.instance().uploadVideo(content.getPath(), message.getLocalId(), uploadCallBack);
    updateUploadStatus(message.getLocalId(), true, uploader);
  }
  
  /**
   * Builds a JSON trace entry with user info, message id, type name, begin time, total time and a
   * status, and logs it as a trace. Any exception while building or logging is dropped, so a
   * logging error never reaches the caller.
   */
  private void writeLogIM(IMMessage message, String msgId, long beginTime, long totalTime, String status)
  {
    try
    {
      JSONObject logObject = new JSONObject();
      logObject.put("userinfo", CTChatLogWriteUtil.logUserInfo());
      logObject.put("msgId", msgId);
      logObject.put("msgType", MessageUtil.stringVaueOfMsgType(message));
      logObject.put("beginTime", beginTime);
      logObject.put("totalTime", totalTime);
      logObject.put("status", status);
      CtripActionLogUtil.logTrace("im_native_sendmassegetime", logObject.toString());
    }
    catch (Exception e) {}
  }
  
  /**
   * Creates the HTTP queue and callback map. reset and the HTTP pipe use these fields without null
   * checks, so this must run before either of them.
   */
  public void doOnStart()
  {
    this.chatQueue = new ConcurrentLinkedQueue();
    this.chatCallBacks = new ConcurrentHashMap();
  }
  
  /**
   * Drops all queued HTTP messages and waiting callbacks without notifying them. Requests already
   * started keep the callback they took when they began.
   */
  public void reset()
  {
    this.chatQueue.clear();
    this.chatCallBacks.clear();
  }
  
  /**
   * Asks the server to revoke a sent message by its server id. A null message or the "-1" id fails
   * at once with EXCEPTION. On a SUCCESS reply the stored message, found by partner and message
   * id, is marked MINEREVOKE and the message's send status becomes SELF_REVOKE. The callback gets
   * the code and exception in every case.
   */
  public void revokeMessage(final IMMessage message, final IMResultCallBack<IMMessage> resultCallBack)
  {
    if ((message == null) || (message.getMessageId().equals("-1")))
    {
      if (resultCallBack != null) {
        resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, message, new Exception("message param error"));
      }
    }
    else
    {
      String url = IMUrlConfig.getRevokeMessageURL();
      HashMap<String, Object> params = new HashMap<>();
      params.put("messageId", message.getMessageId());
      params.put("partnerId", message.getPartnerJId());
      String chatType;
      // Every conversation type other than group chat is sent as chat here, while the send request
      // uses an empty type for other conversation types.
      if (message.getConversationType() == ConversationType.GROUP_CHAT) {
        chatType = "groupchat";
      } else {
        chatType = "chat";
      }
      params.put("chatType", chatType);
      IMResultCallBack<JSONObject> revokeCallBack = new IMResultCallBack<JSONObject>()
      {
        public void onResult(IMResultCallBack.ErrorCode code, JSONObject response, Exception exception)
        {
          if (code == IMResultCallBack.ErrorCode.SUCCESS)
          {
            CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(message.getPartnerJId(), message.getMessageId(), MessageStatus.MINEREVOKE.getValue());
            message.setSendStatus(MessageSendStatus.SELF_REVOKE);
          }
          if (resultCallBack != null) {
            resultCallBack.onResult(code, message, exception);
          }
        }
      };
      // Revoke uses a fixed 15000 ms timeout rather than getSendMsgTimeout.
      IMHttpClientManager.instance().asyncPostRequest(url, params, revokeCallBack, 15000);
    }
  }
  
  /**
   * Checks an audio message and chooses how to send it. A positive duration is required. A remote
   * url means the audio is already uploaded and goes straight to the TCP pipe; otherwise a local
   * path is needed and is uploaded first. The duration and path errors also mark the stored
   * message failed.
   */
  public void sendAudioMessage(IMMessage message, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendAudioMessage in...");
    if (message == null)
    {
      this.logger.e("sendAudioMessage exception with null message");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
      }
      return;
    }
    IMAudioMessage content = (IMAudioMessage)message.getContent();
    if (content == null)
    {
      this.logger.e("sendCardMessage exception with null message content");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
      }
      return;
    }
    if (content.getDuration() <= 0)
    {
      this.logger.d("\u97f3\u9891\u65f6\u95f4 <= 0");
      callBack.onSent(message, MessageSendStatus.ERROR, "\u97f3\u9891\u65f6\u95f4<=0");
      doSendMessageFailed(message);
      return;
    }
    String url = content.getUrl();
    if ((!TextUtils.isEmpty(url)) && (StringUtil.isUrl(url)))
    {
      this.logger.d("valid audio online url and duration, send message directly\u3002");
      sendMessageWithTcpPipe(message, callBack);
    }
    else if (TextUtils.isEmpty(content.getPath()))
    {
      this.logger.d("both audio online and local url invalid");
      callBack.onSent(message, MessageSendStatus.ERROR, "\u97f3\u9891\u65f6\u95f4<=0");
      doSendMessageFailed(message);
    }
    else
    {
      uploadAndSendAudioMessage(message, callBack);
    }
  }
  
  /**
   * A card with an empty imageBase64 value is sent as it is. Otherwise the value is used as a
   * local image path and uploaded first.
   */
  public void sendCardMessage(IMMessage message, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendCardMessage in...");
    if (message == null)
    {
      this.logger.e("sendCardMessage exception with null message");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
      }
      return;
    }
    IMCardMessage content = (IMCardMessage)message.getContent();
    if (content == null)
    {
      this.logger.e("sendCardMessage exception with null message content");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
      }
      return;
    }
    String imageBase64 = content.getImageBase64();
    if (TextUtils.isEmpty(imageBase64))
    {
      sendMessageWithTcpPipe(message, callBack);
    }
    else
    {
      if (imageBase64.startsWith("file://")) {
        imageBase64 = imageBase64.substring(7);
      }
      uploadAndSendCarMessage(message, imageBase64, callBack);
    }
  }
  
  /**
   * Same decision as for audio, keyed on file size, fileUrl and filePath. A remote fileUrl sends
   * directly, and a local path starts a new upload or joins a running one.
   */
  public void sendFileMessage(IMMessage message, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendFileMessage in...");
    if (message == null)
    {
      this.logger.e("sendFileMessage exception with null message");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
      }
      return;
    }
    IMFileMessage content = (IMFileMessage)message.getContent();
    if (content == null)
    {
      this.logger.e("sendFileMessage exception with null message content");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
      }
      return;
    }
    if (content.getFileSize() <= 0L)
    {
      this.logger.d("\u6587\u4ef6size <= 0");
      callBack.onSent(message, MessageSendStatus.ERROR, "\u6587\u4ef6size <= 0");
      doSendMessageFailed(message);
      return;
    }
    String fileUrl = content.getFileUrl();
    if ((!TextUtils.isEmpty(fileUrl)) && (StringUtil.isUrl(fileUrl)))
    {
      this.logger.d("valid file online url and duration, send message directly\u3002");
      sendMessageWithTcpPipe(message, callBack);
    }
    else if (TextUtils.isEmpty(content.getFilePath()))
    {
      this.logger.d("both audio online and local url invalid");
      callBack.onSent(message, MessageSendStatus.ERROR, "\u97f3\u9891\u65f6\u95f4<=0");
      doSendMessageFailed(message);
    }
    else
    {
      uploadAndSendFileMessage(message, callBack);
    }
  }
  
  public void sendImageMessage(IMMessage message, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendImageMessage in...");
    if (message == null)
    {
      this.logger.e("sendImageMessage exception with null message");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
      }
      return;
    }
    IMImageMessage content = (IMImageMessage)message.getContent();
    if (content == null)
    {
      this.logger.e("sendCardMessage exception with null message content");
      if (callBack != null) {
        callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
      }
      return;
    }
    String imageUrl = content.getImageUrl();
    String thumbUrl = content.getThumbUrl();
    if ((!TextUtils.isEmpty(imageUrl)) && (StringUtil.isUrl(imageUrl)) && (!TextUtils.isEmpty(thumbUrl)) && (StringUtil.isUrl(thumbUrl)))
    {
      this.logger.d("valid online image , just send message directly");
      sendMessageWithTcpPipe(message, callBack);
    }
    else
    {
      this.logger.d("invalid online image , check whether need upload image");
      imageUrl = content.getImageUrl();
      thumbUrl = content.getThumbUrl();
      String imagePath = content.getImagePath();
      if (!TextUtils.isEmpty(imageUrl))
      {
        this.logger.d("imageMessageContent's online imageUrl is not null");
        if (imageUrl.startsWith("file://"))
        {
          this.logger.d("start upload image");
          callBack.onSent(message, MessageSendStatus.SENDING, "sending...");
          uploadAndSendImageMessage(message, imageUrl.substring(7), thumbUrl.substring(7), callBack);
        }
        else
        {
          try
          {
            this.logger.d("send message directly");
            callBack.onSent(message, MessageSendStatus.SENDING, "sending...");
            // With an empty or "-1" local id the callback still gets SENDING, but nothing is sent.
            if ((!TextUtils.isEmpty(message.getLocalId())) && (!"-1".equals(message.getLocalId()))) {
              sendMessageWithTcpPipe(message, callBack);
            }
          }
          catch (Exception e)
          {
            this.logger.e("throw exception; message = " + e.getMessage());
            message.setSendStatus(MessageSendStatus.ERROR);
            callBack.onSent(message, MessageSendStatus.ERROR, "sendMessage onFailure:--exception:" + e.getMessage());
            doSendMessageFailed(message);
          }
        }
      }
      else if (TextUtils.isEmpty(imagePath))
      {
        this.logger.d("both online imageUrl and localImagePath is invalid");
        message.setSendStatus(MessageSendStatus.ERROR);
        callBack.onSent(message, MessageSendStatus.ERROR, "\u56fe\u7247\u5730\u5740\u4e3a\u7a7a");
        doSendMessageFailed(message);
      }
      else
      {
        this.logger.d("imageMessageContent's localImagePath is not null");
        // One timestamp names both generated files, so the thumbnail and upload copies of a send
        // share it.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String mediaType = ImageUtil.getMediaType(imagePath);
        String thumbPath;
        // GIFs are sent as they are; other images get a thumbnail and a compressed upload copy
        if ((mediaType != null) && (mediaType.endsWith("image/gif")))
        {
          thumbPath = imagePath;
        }
        else
        {
          thumbPath = ImageUtil.createThumbnail(imagePath, ImageUtil.FOLDER_PATH + "thumbnail_img_" + timestamp + ".jpg");
          restoreExifOrientation(imagePath, thumbPath);
        }
        // Same GIF test as above, negated; a null media type counts as non-GIF in both tests.
        if ((mediaType == null) || (!mediaType.endsWith("image/gif")))
        {
          String uploadPath = ImageUtil.createUploadImage(imagePath, ImageUtil.FOLDER_PATH + "upload_img_" + timestamp + ".jpg", 204800);
          // The upload copy replaces imagePath, so the stored content and the upload below use the
          // generated file rather than the original.
          restoreExifOrientation(imagePath, uploadPath);
          imagePath = uploadPath;
        }
        // Width and height are read from the thumbnail, so the stored dimensions are the
        // thumbnail's, not the original's.
        BitmapFactory.Options imageOpts = ImageUtil.getImageOpts(thumbPath);
        try
        {
          // rotated by 90 or 270 degrees: swap width and height
          int orientation = new ExifInterface(thumbPath).getAttributeInt("Orientation", 1);
          if ((orientation == 6) || (orientation == 8))
          {
            int outWidth = imageOpts.outWidth;
            imageOpts.outWidth = imageOpts.outHeight;
            imageOpts.outHeight = outWidth;
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        content.setThumbUrl("file://" + thumbPath);
        content.setImageUrl("file://" + imagePath);
        content.setImagePath(imagePath);
        content.setThumbPath(thumbPath);
        content.setThumbWidth(imageOpts.outWidth);
        content.setThumbHeight(imageOpts.outHeight);
        message.setContent(content);
        // The message is stored before the upload starts. If the insert fails, no upload begins
        // and ERROR is reported.
        if (CTChatMessageDbStore.instance().insertMessage(message))
        {
          this.logger.d("sending message");
          callBack.onSent(message, MessageSendStatus.SENDING, "sending...");
          uploadAndSendImageMessage(message, imagePath, thumbPath, callBack);
        }
        else
        {
          this.logger.d("insert message to local db failed");
          message.setSendStatus(MessageSendStatus.ERROR);
          callBack.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
          doSendMessageFailed(message);
        }
      }
    }
  }
  
  /**
   * Registers the callback under the local id, replacing any earlier one. The message is queued
   * unless an equal one is already waiting, and then one request is started. The queue time is set
   * only on a new entry, so a repeated call keeps the first queue time used in the total-time
   * metric.
   */
  public void sendMessageWithHttpPipe(IMMessage message, boolean doConnectionCheck, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendMessageWithHttpPipe in...");
    this.chatCallBacks.put(message.getLocalId(), callBack);
    if (!this.chatQueue.contains(message))
    {
      message.setHttpInQueueTime(System.currentTimeMillis());
      this.chatQueue.add(message);
    }
    sendChatMessageQueue(doConnectionCheck);
  }
  
  /**
   * Sends over XMPP when the connection is initialised, and only the HTTP paths use the callback.
   * Otherwise the message goes to the HTTP pipe without a later connection check, and a connection
   * is started. If getting the manager or sending throws, the HTTP pipe is used with a connection
   * check after a successful answer.
   */
  public void sendMessageWithTcpPipe(IMMessage message, IMSendMessageCallBack callBack)
  {
    this.logger.d("sendMessageWithTcpPipe in...");
    try
    {
      IMXMPPManager xmppManager = IMConnectManager.instance().getXmppManager(true);
      if (IMConnectManager.instance().isConnectionInited())
      {
        xmppManager.sendMessage(message);
      }
      else
      {
        // fall back to HTTP while the connection is being set up
        sendMessageWithHttpPipe(message, false, callBack);
        IMSDK.getService(IMConnectionService.class).connect(false, null);
      }
    }
    catch (Exception e)
    {
      sendMessageWithHttpPipe(message, true, callBack);
    }
  }
  
  /**
   * Sends a typing status to a JID over XMPP; this checks isConnected, while message sends check
   * isConnectionInited. When not connected it starts a connection and sends from the connect
   * callback, whatever result code that callback gets. Errors on either path are printed and
   * dropped.
   */
  public void sendTypingMessageToUserId(final String jid, final int status)
  {
    this.logger.d("sendTypingStatus in... & targetId = " + jid + ", inputStatus = " + status);
    try
    {
      final IMXMPPManager xmppManager = IMConnectManager.instance().getXmppManager(true);
      if (IMConnectManager.instance().isConnected())
      {
        xmppManager.sendTypingMessageToUserId(jid, status);
      }
      else
      {
        IMSDK.getService(IMConnectionService.class).connect(false, new IMResultCallBack()
        {
          public void onResult(IMResultCallBack.ErrorCode code, Object result, Exception connectException)
          {
            try
            {
              xmppManager.sendTypingMessageToUserId(jid, status);
            }
            catch (Exception sendException)
            {
              sendException.printStackTrace();
            }
          }
        });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Checks the video first. It sends directly if the url is already remote, fails if there is no
   * local path, and otherwise uploads. The same callback serves the send, so it receives
   * onUploaded before the send result.
   */
  public void sendVideoMessage(IMMessage message, IMUploadAndSendMessageCallBack callBack)
  {
    this.logger.d("sendVideoMessage in...");
    if (!isLegalVideoMessage(message, callBack)) {
      return;
    }
    IMVideoMessage content = (IMVideoMessage)message.getContent();
    if (isVideoUploaded(content))
    {
      this.logger.d("valid file online url and duration, send message directly");
      sendMessageWithTcpPipe(message, callBack);
    }
    else if (TextUtils.isEmpty(content.getPath()))
    {
      this.logger.d("both audio online and local url invalid");
      callBack.onSent(message, MessageSendStatus.ERROR, "empty local video path");
      doSendMessageFailed(message);
    }
    else
    {
      uploadAndSendVideoMessage(message, callBack);
    }
  }
}
