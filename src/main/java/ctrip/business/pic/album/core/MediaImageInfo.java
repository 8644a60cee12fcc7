/*
 * Equality and hash use only the id, so two infos with the same id but different coordinates count
 * as one in sets and maps. An info whose id is null equals nothing, not even itself.
 */
package ctrip.business.pic.album.core;

/**
 * Where and when a picture of the media store was taken; two are the same picture when their ids
 * match.
 */
public class MediaImageInfo {
    public String id;
    public String latitude;
    public String longitude;
    public String datetaken;

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaImageInfo && id != null && id.equals(((MediaImageInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
