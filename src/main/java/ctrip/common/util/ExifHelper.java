/*
 * Reads and writes image EXIF metadata through Android's ExifInterface. A static method writes a
 * latitude/longitude pair into a file as degree/minute/second rationals with hemisphere refs, and
 * convertRationalLatLonToFloat turns such a rational string back into signed decimal degrees. The
 * instance side copies tags from one image to another: call createInFile then readExifData to fill
 * the fields, and createOutFile then writeExifData to write the non-null fields into the target
 * and save it. Callers may change the public fields between the read and the write.
 */
package ctrip.common.util;

import android.annotation.TargetApi;
import android.location.Location;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Exif Helper
 * 主要用于Exif坐标的转换
 */
@TargetApi(5)
public class ExifHelper {
    /**
     * Tag values cached between readExifData and writeExifData; each is null until read, and a
     * null value is not written.
     */
    public String datetime = null;
    public String exposureTime = null;
    private String flash = null;
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    private String make = null;
    private String model = null;
    private String orientation = null;
    private String whiteBalance = null;
    /**
     * Width and height are read from the image tags, but writeExifData does not write them back.
     */
    public String width = null;
    public String heigh = null;

    /**
     * Source and target of the copy; each stays null until its create method succeeds, and
     * readExifData needs inFile set first.
     */
    private ExifInterface inFile = null;
    private ExifInterface outFile = null;

    public ExifHelper() {

    }

    /**
     * 把经纬度信息写入到Exif当中
     *
     * @param pathName
     * @param lat
     * @param lon
     */
    public static void saveLatLngIntoExif(String pathName, double lat, double lon) {
        // Any failure, from opening the file to an unexpected format from convert, is printed and
        // swallowed, so callers see no error.
        try {
            // 获取到imageFile的实例对象
            ExifInterface exifInterface = new ExifInterface(pathName);
            // The value 2 is Location.FORMAT_SECONDS, so convert yields "D:MM:SS.fraction", e.g.
            // 31.2304 becomes "31:13:49.44". Math.abs drops the sign because the hemisphere goes
            // into the ref tag.
            final int latSeconds = 2;
            // 转换获取到经纬度参数
            String latitudeDMS = Location.convert(Math.abs(lat), latSeconds);
            // 把分割出来的度、分、秒的字符串数组以 / 合并，例如
            // 原来的字符串可能是 ： 121:03:04.5
            // 通过后进行转换可能变成：121/1,03/1,04/1
            String[] latArray = latitudeDMS.split(":");
            String secondParam = latArray[2];
            // Splitting "49.44" on the dot gives ["49","44"], and only the whole seconds are kept,
            // so up to one second of precision is lost.
            String[] secondArray = secondParam.split("\\.");
            if (secondArray.length == 0) {
                secondParam = latArray[2];
            } else {
                secondParam = secondArray[0];
            }
            // Gives e.g. "31/1,13/1,49/1". A latitude of exactly 0 gets ref S, since only positive
            // values are tagged N.
            String latitudeDMSParam = latArray[0] + "/1," + latArray[1] + "/1," + secondParam + "/1";

            // 把经纬度信息写入到图片中
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeDMSParam);
            // 写入北纬还是南纬的标识
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat > 0 ? "N" : "S");

            // 转换获取到经纬度的参数
            String longitudeDMS = Location.convert(Math.abs(lon), latSeconds);
            // 同理可转换经度的数据
            String[] longArray = longitudeDMS.split(":");
            String secondMinutParam = longArray[2];
            String[] secondMinutArray = secondMinutParam.split("\\.");
            if (secondMinutArray.length == 0) {
                secondMinutParam = longArray[2];
            } else {
                secondMinutParam = secondMinutArray[0];
            }
            String longitudeDMSParam = longArray[0] + "/1," + longArray[1] + "/1," + secondMinutParam + "/1";

            // 为图片写入经纬度的数据
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeDMSParam);
            // A longitude of exactly 0 is tagged W, since only positive values get E.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon > 0 ? "E" : "W");
            // 存储
            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把度、分、秒形式的经纬度转换成十进制度数
     *
     * @param latitudeString 经/纬度字符串
     * @param isWOrSOrN      方向标识，S或W表示南纬或西经
     * @return 返回转换后的度数，南纬或西经为负数
     */
    public double convertRationalLatLonToFloat(String latitudeString, String isWOrSOrN) {
        // Expects three comma-separated numerator/denominator pairs for degrees, minutes and
        // seconds.
        double seconds;

        try {
            // 把经纬度按照 ， 进行分割
            String[] latitudeItems = latitudeString.split(",");
            double res0;

            // 按照 ， 进行分割好的 经纬度数据为 d[0] / d[1], m[0] / m[1], s[0] / s[1]
            // / 相当于 除号得到 的度数据 （60分为1度，60秒为1分）
            String[] s = latitudeItems[0].split("/");
            // Division is done in double, so a zero denominator gives Infinity or NaN instead of
            // an exception.
            res0 = Double.parseDouble(s[0].trim()) / Double.parseDouble(s[1].trim());

            // 分
            double res1;
            String[] m = latitudeItems[1].split("/");
            res1 = Double.parseDouble(m[0].trim()) / Double.parseDouble(m[1].trim());

            // 秒
            double res2;
            String[] ss = latitudeItems[2].split("/");
            res2 = Double.parseDouble(ss[0].trim()) / Double.parseDouble(ss[1].trim());
            int sixtyValue = 60;
            final double intervalTime = 3600.0;
            // e.g. "31/1,13/1,4944/100" gives 31 + 13/60 + 49.44/3600 = 31.2304.
            seconds = res0
                    + (res1 / sixtyValue)
                    + (res2 / intervalTime);

            // Only exact uppercase "S" or "W" negates. The negated value passes through a float
            // cast, so southern and western results keep only float precision.
            if (isWOrSOrN.equals("S") || isWOrSOrN.equals("W")) {
                seconds = (float) -seconds;
            }
        } catch (NumberFormatException nfe) {
            // Bad numbers, fewer than three parts or a missing "/" all surface as an
            // IllegalArgumentException with no message or cause.
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException nfe) {
            throw new IllegalArgumentException();
        }
        return seconds;

    }

    /**
     * 创建输入 Exif
     *
     * @param filePath 图片路径
     * @throws IOException 抛出IO异常
     */
    public void createInFile(String filePath) throws IOException {
        // If the constructor throws, the earlier inFile stays in place.
        inFile = new ExifInterface(filePath);
    }

    /**
     * 创建输出 Exif
     *
     * @param filePath 图片的路径
     * @throws IOException 抛出IO异常
     */
    public void createOutFile(String filePath) throws IOException {
        outFile = new ExifInterface(filePath);
    }

    /**
     * 根据输入Exif读取相关数据
     */
    public void readExifData() {
        // Overwrites every cached field, setting it to null where the tag is absent in the source,
        // so earlier or hand-set values are lost.
        datetime = inFile.getAttribute(ExifInterface.TAG_DATETIME);
        flash = inFile.getAttribute(ExifInterface.TAG_FLASH);
        gpsLatitude = inFile.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        gpsLatitudeRef = inFile.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        gpsLongitude = inFile.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        gpsLongitudeRef = inFile.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
        make = inFile.getAttribute(ExifInterface.TAG_MAKE);
        model = inFile.getAttribute(ExifInterface.TAG_MODEL);
        orientation = inFile.getAttribute(ExifInterface.TAG_ORIENTATION);
        whiteBalance = inFile.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        width = inFile.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        heigh = inFile.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
    }

    /**
     * 把OutFile当中的相关缓存参数设置到图片当中并且存储
     *
     * @throws IOException
     */
    public void writeExifData() throws IOException {
        // Without createOutFile, nothing is written or saved and no error is raised.
        if (outFile == null) {
            return;
        }

        // A null field is skipped, so the matching tag already in the target file stays as it was
        // rather than being cleared.
        if (datetime != null) {
            outFile.setAttribute(ExifInterface.TAG_DATETIME, datetime);
        }
        if (flash != null) {
            outFile.setAttribute(ExifInterface.TAG_FLASH, flash);
        }
        if (gpsLatitude != null) {
            outFile.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
        }
        if (gpsLatitudeRef != null) {
            outFile.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsLatitudeRef);
        }
        if (gpsLongitude != null) {
            outFile.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
        }
        if (gpsLongitudeRef != null) {
            outFile.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongitudeRef);
        }
        if (make != null) {
            outFile.setAttribute(ExifInterface.TAG_MAKE, make);
        }
        if (model != null) {
            outFile.setAttribute(ExifInterface.TAG_MODEL, model);
        }
        if (orientation != null) {
            outFile.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        }
        if (whiteBalance != null) {
            outFile.setAttribute(ExifInterface.TAG_WHITE_BALANCE, whiteBalance);
        }
        // Nothing reaches the file until this call. It rewrites the target's metadata and may
        // throw IOException.
        outFile.saveAttributes();
    }
}
