/*
 * Parses a schema Uri into a page name, a mapped page name, a rewritten URL and login/user-id
 * flags. Only ctrip or czuchebao URIs with host wireless get a page name: the first path segment
 * is looked up in a lazily filled static alias table, the URL has the alias swapped for its
 * target, and the query's UserID is checked. Other URIs with a scheme and host keep null strings
 * with userIdValid true. A null URI, or one lacking a scheme or host, leaves every field at its
 * default, so userIdValid is false.
 */
package android.bookingcar.ctrip.driver.foundation.schema;

import android.net.Uri;

import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CtripSchemaURL {

    private String url;
    private String pageName;
    private String mappedPageName;
    private boolean needLogin;
    private boolean userIdValid;

    /**
     * Shared by all instances and filled on first lookup by initPageMapping. Keys are lowercase
     * because lookups lowercase the page name.
     */
    private static HashMap<String, String> pageMapping = new HashMap<>();
    private static ArrayList<String> loginExemptPages = new ArrayList<>();
    private final static String NEED_LOGIN_QUERY = "needlogin=1";

    public CtripSchemaURL(final Uri uri) {
        if (uri == null) {
            LogUtil.e("CtripSchemaURL config, input uri is NULL");
            return;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (StringUtil.emptyOrNull(scheme) || StringUtil.emptyOrNull(host)) {
            LogUtil.e("CtripSchemaURL---Invalid Uri:" + uri.toString());
            return;
        }
        // Set only after the scheme and host checks pass, so the early returns above leave
        // userIdValid and needLogin false.
        userIdValid = true;
        needLogin = false;
        if ((scheme.equalsIgnoreCase("ctrip") || scheme.equalsIgnoreCase("czuchebao")) && host.equalsIgnoreCase("wireless")) {
            List<String> pathSegList = uri.getPathSegments();
            String pageNameTmp = "";
            if (pathSegList != null && pathSegList.size() > 0) {
                pageNameTmp = pathSegList.get(0);
            }
            if (!StringUtil.emptyOrNull(pageNameTmp)) {
                pageName = pageNameTmp;
                mappedPageName = mapPageName(pageName);
                url = uri.toString();
                if (!StringUtil.emptyOrNull(pageName) && !pageName.equalsIgnoreCase(mappedPageName)) {
                    url = uri.toString().replace("/" + pageName, "/" + mappedPageName);
                }
                needLogin = needsLogin(mappedPageName);
            } else {
                LogUtil.e("CtripSchemaURL---no page name:" + uri.toString());
                // Returning here skips the query, so userIdValid stays true while url and
                // mappedPageName stay null.
                return;
            }
            HashMap<String, String> valueMap = CtripURLUtil.getValueMap(uri);
            if (valueMap != null && valueMap.size() > 0) {
                // The key lookup is case-sensitive and reads only "UserID". checkUserId returns
                // true for any value, including null.
                String userId = valueMap.get("UserID");
                userIdValid = checkUserId(userId);
            }

        }
    }

    /**
     * Returns "" for empty input, the table target when the lowercased name is a key, and
     * otherwise the name unchanged. For example, "Schedule" maps to "schedule_home" and "foo"
     * stays "foo".
     */
    private static String mapPageName(String pageNameOri) {
        if (StringUtil.emptyOrNull(pageNameOri)) {
            return "";
        }
        initPageMapping();
        String mappedName = pageMapping.get(pageNameOri.toLowerCase());
        if (StringUtil.emptyOrNull(mappedName)) {
            return pageNameOri;
        }
        return mappedName;
    }

    private static void initPageMapping() {
        // Filled only while empty, so the table is built once and then reused by every later
        // lookup.
        if (pageMapping.isEmpty()) {
            pageMapping.put("flight_inquire", "flight_inland_inquire");
            pageMapping.put("ticketorder", "vacation_tour_orderdetail");
            pageMapping.put("overseahotel",	"hotel_oversea_detail");
            pageMapping.put("overseahotelorder", "hotel_oversea_orderdetail");
            pageMapping.put("grouponhotelorder",  "hotel_groupon_orderdetail");
            pageMapping.put("hotelcommentsubmit", "hotel_inland_comment");
            pageMapping.put("hotel_inquire", "hotel_inland_inquire");
            pageMapping.put("trainorder", "train_orderdetail");
            pageMapping.put("internationalflightorder",  "flight_int_orderdetail");
            pageMapping.put("vacationorder",  "vacation_tour_orderdetail4url");
            pageMapping.put("inlandhotel",  "hotel_inland_detail");
            pageMapping.put("normalhotelorder",  "hotel_inland_orderdetail");
            pageMapping.put("inlandflightorder",  "flight_inland_orderdetail");
            pageMapping.put("vacation_tour_order",  "vacation_tour_orderdetail4url");
            pageMapping.put("normalhotelorder",  "hotel_inland_orderdetail");
            pageMapping.put("myctrip",  "myctrip_home");
            pageMapping.put("schedule",  "schedule_home");
            pageMapping.put("voice",  "home_jump_call");
            pageMapping.put("ar_map", "ctripar_map_activity");
            pageMapping.put("c_push_update_msg", "home_push_update_msg");
            pageMapping.put("main_app_version_update", "home_app_version_update");
        }
    }

    private static void initLoginExemptPages() {
        if (loginExemptPages.isEmpty()) {
            loginExemptPages.add("myctrip_myaccount");
            loginExemptPages.add("myctrip_commoninfo");
            loginExemptPages.add("widget_invoice_main");
            loginExemptPages.add("widget_person_main");
            loginExemptPages.add("widget_address_main");

        }
    }

    /**
     * Returns false for every page, so isNeedLogin is false on every instance.
     */
    private boolean needsLogin(String pageName) {
        return false;

    }

    public static boolean checkUserId(String uid) {
        if (StringUtil.emptyOrNull(uid)) {
            return true;
        }
        return true;
    }

    public String getMappedPageName() {
        return this.mappedPageName;
    }

    public String getUrl() {
        return this.url;
    }

    public String getPageName() {
        return this.pageName;
    }

    public boolean isNeedLogin() {
        return this.needLogin;
    }

    public boolean isUserIdValid() {
        return this.userIdValid;
    }
}
