/*
 * Plain data for a mentioned user, compared by the value of all four fields.
 */
package ctrip.base.ui.emoticonkeyboard.input.at;

import ctrip.foundation.ProguardKeep;

import java.util.Objects;

/**
 * @功能描述：@用户信息
 */
@ProguardKeep
public class AtUserInfo {

    public String id;
    public String name;
    public String appurl;
    public String h5url;

    /**
     * No-argument constructor, used when fastjson parses the picker's event into this type.
     */
    public AtUserInfo() {
    }

    public AtUserInfo(String userName) {
        this.name = userName;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when id, name, appurl and h5url all match, which is what removes repeats in
        // AtTextHandler.getAtUserList.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AtUserInfo that = (AtUserInfo) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(appurl, that.appurl) && Objects.equals(h5url, that.h5url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, appurl, h5url);
    }
}
