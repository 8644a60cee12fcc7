/*
 * Lets a Contact be indexed by its nick: the index bar reads and writes nick directly, and any
 * pinyin value passed in is dropped.
 */
package com.ctrip.implus.kit.model;

import com.ctrip.implus.kit.view.widget.indexbar.IndexableEntity;
import com.ctrip.implus.lib.model.Contact;

public class IndexableContact extends Contact implements IndexableEntity {


    @Override
    public String getFieldIndexBy() {
        return this.nick;
    }

    @Override
    public void setFieldIndexBy(String indexByField) {
        this.nick = indexByField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }
}
