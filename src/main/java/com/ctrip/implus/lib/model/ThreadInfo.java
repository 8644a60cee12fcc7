/*
 * Describes one thread: its id and subject, three kinds of link (native, H5 and hybrid) and a map
 * of extra string properties. Each member is a plain getter and setter pair, and toString prints
 * all six of them.
 */
package com.ctrip.implus.lib.model;

import java.util.Map;

public class ThreadInfo {
  private String threadId;
  private String subject;
  private String nativeLink;
  private String h5Link;
  private String hybridLink;
  /**
   * The setter keeps the caller's map reference and the getter returns that same reference, so
   * changes made through either side are shared.
   */
  private Map<String,String> extPropertys;

  public Map<String, String> getExtPropertys() {
    return extPropertys;
  }

  public String getH5Link() {
    return h5Link;
  }

  public String getHybridLink() {
    return hybridLink;
  }

  public String getNativeLink() {
    return nativeLink;
  }

  public String getSubject() {
    return subject;
  }

  public String getThreadId() {
    return threadId;
  }

  public void setExtPropertys(Map<String, String> extPropertys) {
    this.extPropertys = extPropertys;
  }

  public void setH5Link(String h5Link) {
    this.h5Link = h5Link;
  }

  public void setHybridLink(String hybridLink) {
    this.hybridLink = hybridLink;
  }

  public void setNativeLink(String nativeLink) {
    this.nativeLink = nativeLink;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  /**
   * The map is printed through its own toString after "extPropertys=", without quotes.
   */
  @Override
  public String toString() {
    return "ThreadInfo{" +
        "threadId='" + threadId + '\'' +
        ", subject='" + subject + '\'' +
        ", nativeLink='" + nativeLink + '\'' +
        ", h5Link='" + h5Link + '\'' +
        ", hybridLink='" + hybridLink + '\'' +
        ", extPropertys=" + extPropertys +
        '}';
  }
}
