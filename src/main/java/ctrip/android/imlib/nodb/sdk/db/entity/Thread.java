/*
 * Holds a thread's subject, three link strings and an extend string under a Long id and a String
 * threadID, with a getter and setter for each. Because the class is named Thread, code in this
 * package that writes Thread gets this class rather than java.lang.Thread unless it uses the full
 * name.
 */
package ctrip.android.imlib.nodb.sdk.db.entity;

public class Thread {

    private Long id;
    /**
     * A String identifier kept apart from the numeric id; nothing here keeps the two in step.
     */
    private String threadID;
    /**  主题  */
    private String subject;
    /**  本地链接  */
    private String nativeLink;
    /**  混合链接  */
    private String hybirdLink;
    /**  H5链接  */
    private String h5Link;
    /**  扩展字段  */
    private String extend;

    /**
     * Takes the seven fields in declaration order; nativeLink, hybirdLink and h5Link are adjacent
     * Strings, so swapping two of them compiles silently.
     */
    public Thread(Long id,String threadID,String subject,String nativeLink,String hybirdLink,String h5Link,String extend) {
        this.id = id;
        this.threadID = threadID;
        this.subject = subject;
        this.nativeLink = nativeLink;
        this.hybirdLink = hybirdLink;
        this.h5Link = h5Link;
        this.extend = extend;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public Thread() {
    }

    public String getExtend() {
        return extend;
    }

    public String getH5Link() {
        return h5Link;
    }

    public String getHybirdLink() {
        return hybirdLink;
    }

    public Long getId() {
        return id;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public String getSubject() {
        return subject;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public void setHybirdLink(String hybirdLink) {
        this.hybirdLink = hybirdLink;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Stores the value as given; a null or duplicate threadID is not rejected here.
     */
    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }
}
