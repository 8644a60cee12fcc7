package ctrip.android.imlib.nodb.sdk.implus;

/**
 * Integer codes for the knowledge source behind an answer.
 */
public class KnowledgeType {
    // AI模型 对应 ai智答问题类型
    public static final int TYPE_AI = 0;
    //人工坐席 对应 ai人工问题类型
    public static final int TYPE_LIVE_CHAT = 1;
}
