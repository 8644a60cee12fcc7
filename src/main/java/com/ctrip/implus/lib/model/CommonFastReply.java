/*
 * Holds one quick-reply entry, made of its text, a numeric reply id and a send time. It has plain
 * getters and setters, with no validation and no derived values.
 */
package com.ctrip.implus.lib.model;

public class CommonFastReply {
  private String content;
  
  private long replyId;
  
  private long sendTime;
  
  
  public String getContent() {
    return content;
  }
  
  public long getReplyId() {
    return replyId;
  }
  
  public long getSendTime() {
    return sendTime;
  }
  
  public void setContent(String content) {
    this.content = content;
  }
  
  public void setReplyId(long replyId) {
    this.replyId = replyId;
  }
  
  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }
}
