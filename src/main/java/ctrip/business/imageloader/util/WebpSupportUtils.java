/*
 * Decides whether an image URL points at a server that can serve WebP, and rewrites such URLs by
 * inserting "_.webp" before any query string. isWebpUrl requires one of the listed host markers
 * and a png, jpeg or jpg extension. For dimg-style hosts it also requires a number from 01 to 20
 * right after "dimg". getWebpUrl applies the rewrite only on API levels above 16.
 */
package ctrip.business.imageloader.util;

import android.os.Build;
import android.text.TextUtils;

import ctrip.foundation.util.StringUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebpSupportUtils {

  public static final String IMAGES4_IP_HOST = "images4.img-host.example";

  // 新图匹配连接dimg
  public static final String WEBP_URL_KEY2_HEAD = "dimg";

  public static final String WEBP_URL_KEY2_TAIL = ".img-host.example";

  public static final String WEBP_URL_KEY3 = "youimg1.img-host.example";
  public static final String YOUIMG1_IP_HOST = "youimg1.img-host.example";

  public static final String DIMG04_IP_HOST = "dimg04.img-host.example";

  // 海外图片服务器
  public static final String WEBP_OVERSEA_URL_KEY1 = "ak-d.cdn-host.example";
  public static final String WEBP_OVERSEA_URL_KEY2 = "youimg1.cdn-host.example";

  // 标准支持webp的url
  public static final String WEBP_URL_KEY1 = "images4.img-host.example";

  public static final String WEBP_SUPPORT_POSTFIX_PNG = "PNG";
  public static final String WEBP_SUPPORT_POSTFIX_JPEG = "JPEG";
  public static final String WEBP_SUPPORT_POSTFIX_JPG = "JPG";

  public static final String WEBP_URL_SUFFIX = "_.webp";
  public static final String NEW_URL_SUPPORT = "?proc=aicp";

  /**
   * Sets the Host header to the URL's host. When the host is empty, the connection is returned
   * without changes.
   */
  public static HttpURLConnection getHostIpConnection(HttpURLConnection connection, URL url) {
    String host = url.getHost();
    if (TextUtils.isEmpty(host)) {
      return connection;
    }
    connection.setRequestProperty("Host", host);
    return connection;
  }

  /**
   * 支持webp需要加上 _.webp ,不支持则不需要加
   */
  public static String getWebpUrl(String url) {
    if (Build.VERSION.SDK_INT > 16 && isWebpUrl(url)) {
      String params = "";
      if (!StringUtil.isEmpty(url) && url.contains("?")) {
        String[] urls = url.split("\\?");
        if (urls.length >= 2) {
          url = urls[0];
          params = urls[1];
        }
      }
      url = url + WEBP_URL_SUFFIX;
      if (params.length() > 0) {
        url = url + "?" + params;
      }
    }
    return url;
  }

  public static boolean isWebpUrl(String url) {
    if ((url.contains(WEBP_URL_KEY2_HEAD) && url.contains(WEBP_URL_KEY2_TAIL))
        || url.contains(IMAGES4_IP_HOST)
        || url.contains(WEBP_URL_KEY3)
        || url.contains(WEBP_OVERSEA_URL_KEY1)
        || url.contains(WEBP_OVERSEA_URL_KEY2)
    ) {
      // ?号之后还有属性（存在参数站位符的情况） 只判断有什么参数，不重新赋值url

      String[] split = url.split("\\.");
      if (split == null || split.length < 1) {
        return false;
      }
      // The extension is whatever follows the last dot, with any query trimmed off: "a.png?w=1"
      // gives "png".
      String lastSuffix = split[split.length - 1];
      if (lastSuffix.contains("?")) {
        String[] extensions = lastSuffix.split("\\?");
        if (extensions.length >= 2) {
          lastSuffix = extensions[0];
        }
      }
      if (lastSuffix.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_PNG) || lastSuffix
          .equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPEG)
          || lastSuffix.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPG)) {//直连域名，且带有地址类型后缀;
        // 验证 dimg编号
        if (url.contains(WEBP_URL_KEY2_HEAD) && url.contains(WEBP_URL_KEY2_TAIL)) {//新规则图片
          //新图链接需要 从链接中找到dimg 然后判断指定数字
          String[] codeDimg = url.split(WEBP_URL_KEY2_HEAD);
          if (codeDimg == null || codeDimg.length < 2) {
            return false;
          }
          //第二段
          String endCode = codeDimg[1];
          int dimg_num = 0;
          try {
            // Parses the two characters after the first "dimg", so "dimg04..." gives 4.
            // Non-numeric characters leave the value at 0, which fails the range check below.
            dimg_num = Integer.valueOf(endCode.substring(0, 2));
          } catch (Exception e) {

          }
          // The digits must also be followed directly by the host tail, as in
          // "dimg04.img-host.example". The short-circuit on dimg_num < 1 stops the second
          // substring from running when fewer than two characters follow "dimg".
          if (dimg_num < 1 || dimg_num > 20
              || !url.contains(WEBP_URL_KEY2_HEAD + endCode.substring(0, 2) + WEBP_URL_KEY2_TAIL)) {
            return false;
          }
        }

        return true;
      }
    }

    return false;
  }
}
