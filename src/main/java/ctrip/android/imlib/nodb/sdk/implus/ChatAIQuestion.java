package ctrip.android.imlib.nodb.sdk.implus;

/**
 * ai主动推荐问题内容。
 * questionKey表示问题key值，questionValue表示问题内容。
 */
public class ChatAIQuestion {
    /**
     * ai推荐问题key值。
     */
    public String questionKey;
    /**
     * ai推荐问题内容。
     */
    public String questionValue;
}
