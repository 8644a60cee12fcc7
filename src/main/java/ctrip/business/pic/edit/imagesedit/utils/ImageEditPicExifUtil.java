/*
 * Turns the two numbers that AIbumImageUtils.getImageLocation reads from a file into a Coordinate.
 */
package ctrip.business.pic.edit.imagesedit.utils;

import ctrip.business.pic.album.utils.AIbumImageUtils;
import ctrip.business.pic.edit.imagesedit.model.Coordinate;

public class ImageEditPicExifUtil {

    /**
     * Where the picture was taken, from its EXIF GPS tags; null when it has none.
     */
    public static Coordinate getPhotoLocation(String path) {
        if (path == null) {
            return null;
        }
        double[] location = AIbumImageUtils.getImageLocation(path);
        // Two exact zeros count as no location, so a picture really taken at 0, 0 also gives null.
        if (location[0] == 0 && location[1] == 0) {
            return null;
        }
        Coordinate coordinate = new Coordinate();
        // Slot 0 of the array goes to longitude and slot 1 to latitude.
        coordinate.longitude = location[0];
        coordinate.latitude = location[1];
        return coordinate;
    }
}
