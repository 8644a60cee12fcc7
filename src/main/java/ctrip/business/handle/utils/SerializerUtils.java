/*
 * Stateless static helpers used while encoding fields. They widen fixed string lengths for UTF-8,
 * pad strings with '0' characters, encode strings to bytes, split an integer into its set bits and
 * convert decimal strings to and from longs scaled by 100. No method depends on another's result,
 * so they can be called in any order.
 */
package ctrip.business.handle.utils;

import android.os.Build;

import ctrip.business.handle.FieldAnnotationModel;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.util.ListUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SerializerUtils {
    /**
     * The length is widened only when the server type is "String", the field is Default by type or
     * metadata, and the encoding is UTF-8. It is multiplied by 1.5 and rounded up, so 5 becomes
     * ceil(7.5) = 8. Every other case returns the annotated length unchanged.
     */
    public static int adjustFixedLength(FieldAnnotationModel annotationModel, String serializerType) {
        int adjustLength = annotationModel.length;
        if ("String".equals(annotationModel.serverType) && (SerializeType.Default == annotationModel.type || "Default".equals(annotationModel.metadata)) && "UTF-8".equals(serializerType)) {
            adjustLength = (int) Math.ceil(annotationModel.length * 1.5);
        }
        return adjustLength;
    }

    /**
     * The length is counted in encoded bytes, not characters, and the string is never truncated.
     * Content already at or over adjustLength comes back as is, while "ab" with adjustLength 5
     * becomes "ab000".
     */
    public static String fillUpZero(String content, String serializerType, int adjustLength) throws UnsupportedEncodingException {
        byte[] strByteData = content.getBytes(serializerType);

        if (strByteData.length < adjustLength) {
            byte[] bytes = new byte[adjustLength];
            System.arraycopy(strByteData, 0, bytes, 0, strByteData.length);
            for (int index = strByteData.length; index < adjustLength; index++) {
                bytes[index] = '0';
            }
            content = new String(bytes, serializerType);
        }

        return content;
    }

    public static byte[] getByteArrByStr(String str, String serializerType) throws UnsupportedEncodingException {
        // A null input encodes as an empty array, or as the workaround's result on API 19 GBK.
        if (str == null) str = "";
        byte[] result = null;
        if (Build.VERSION.SDK_INT == 19 && str.length() < 3 && "GBK".equals(serializerType)) {
            String newStr = str + "a";  // Android 4.4 下对短的 GBK 字符串先补一个字符编码，再截掉该字符
            byte[] byteData = newStr.getBytes(serializerType);
            // Dropping exactly one byte works because "a" is a single byte in GBK.
            result = ListUtil.subByteArr(byteData, 0, byteData.length - 1);
        } else {
            result = str.getBytes(serializerType);
        }
        return result;
    }

    /**
     * convert an integer to its combined 2n values(integer)
     */
    public static List<Integer> to2nValueList(int input) {
        String binaryIntegerString = Integer.toBinaryString(input);
        // Reversing the string makes each index equal to its bit position. For example, 13 gives
        // "1101", reversed to "1011", which yields [1, 4, 8]. An input of 0 gives an empty list.
        String reversedString = new StringBuffer(binaryIntegerString).reverse().toString();

        List<Integer> resultList = new ArrayList<Integer>(10);

        for (int index = 0; index < reversedString.length(); index++) {
            int value = Integer.parseInt(reversedString.charAt(index) + "");
            if (value == 1) {
                double exponent = Math.pow(2, index);
                resultList.add((int) exponent);
            }
        }
        return resultList;
    }

    // / <summary>
    // / 将double类型字符串转换为符合SOTP的long类型值
    // / 用BigDecimal类型中转。
    // / SOTP的double类型值为当前值*100，比如：2.3，对应的值就为230。
    // / 参数：doubleValue --- double类型字符串
    // / 如果字符串非数值类型则抛出异常
    // / </summary>
    public static long toDecimalLong(String doubleValue) {
       // Any digits past two decimal places are truncated by longValue, so "2.345" becomes 234.5
       // and then 234. Non-numeric text throws NumberFormatException.
       return new BigDecimal(doubleValue).multiply(new BigDecimal(100)).longValue();
    }

    /**
     * 除以100后转成字符串
     */
    public static String toDecimalString(long doubleValue) {
        // Dividing by 100 always terminates, so no rounding mode is needed. For example, 230 gives
        // "2.3" and 200 gives "2".
        return new BigDecimal(doubleValue).divide(new BigDecimal(100)).toString();
    }
}
