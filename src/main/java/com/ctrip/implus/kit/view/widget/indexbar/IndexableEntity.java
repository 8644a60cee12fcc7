package com.ctrip.implus.kit.view.widget.indexbar;

/**
 * An item an index bar sorts and groups by one of its texts (and that text's pinyin).
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexByField);

    void setFieldPinyinIndexBy(String pinyin);
}
