/*
 * Decides whether a WebView may jump to a URL by prefix-matching the URL against scheme lists from
 * the "H5_Scheme_Jump" mobile config, which is parsed again on every call. The white-list and
 * black-list checks share isSupportSchema, which falls back to built-in local lists whenever the
 * chosen configured list ends up empty. getH5JumpDetail returns the first config entry whose
 * schema is a prefix of the URL.
 */
package ctrip.android.view.h5.util;

import com.alibaba.fastjson.JSON;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *   webview跳转sheme管控工具
 * 
 * 
 */
public class H5JumpSchemaUtils {
	
	/**
	 * These fallback prefixes are used only when the chosen configured list is empty.
	 * Arrays.asList makes them fixed-size lists.
	 */
	private static List<String> localWhiteList = Arrays.asList("alipay", "weixin://wap/pay?","ctripfinanceaphone:");
	private static List<String> localBlackList = Arrays.asList("taobao","yanxuan","ddreader","vipshop","jhs","tmall");
	/**
	 * 返回true，表明是可以支持跳转的sheme列表 false则不可跳转
	 * 
	 * @return
	 */
	public static boolean checkInWhiteList(String targetUrl) {
		return isSupportSchema(targetUrl,false);
	}
	
	/**
	 * 在黑名单内返回true 不在黑名单内返回false
	 * @param targetUrl
	 * @return
	 */
	public static boolean checkInBlackList(String targetUrl){
		return isSupportSchema(targetUrl,true);
	}
	
	public static H5JumpDetail getH5JumpDetail(String targetUrl){
		H5JumpDataConfig config = getSchemaJumpList();
		if(config==null||config.schemeDetails==null){
			return null;
		}
		for(H5JumpDetail detail:config.schemeDetails){
			if(detail!=null&&!StringUtil.emptyOrNull(detail.schema)){
				if(targetUrl.startsWith(detail.schema))
					return detail;
			}
		}
		return null;
		
	}
	
	private static H5JumpDataConfig getSchemaJumpList(){
		CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("H5_Scheme_Jump");
		H5JumpDataConfig jumpDataConfig=null;
		try {
			// Any exception while reading or parsing the config returns null, which every caller
			// here treats as no configuration.
			jumpDataConfig = JSON.parseObject(model.configJSON().toString(), H5JumpDataConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jumpDataConfig;
	}
	
	/**
	 * @param targetUrl
	 * @param isBilist   true 代表是在黑名单里面检测 false代表是在白名单里面检测
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private static boolean isSupportSchema(String targetUrl,boolean isBilist) {
		try {
			if (!StringUtil.emptyOrNull(targetUrl)) {
				H5JumpDataConfig jumpDataConfig=getSchemaJumpList();
				
				List schemaList = new ArrayList<String>();
				// supportSchemes gates both modes: if it is null, schemaList stays empty and the
				// local list is used, even when blackSchemes is set. In black mode, a present
				// supportSchemes with a null blackSchemes also leaves the list empty.
				if (jumpDataConfig != null && jumpDataConfig.supportSchemes != null) {
					if (isBilist) {
						if (jumpDataConfig.blackSchemes != null) {
							schemaList = jumpDataConfig.blackSchemes;
						}
					}else {
						schemaList = jumpDataConfig.supportSchemes;
					}
				}
				for (Object obj : schemaList) {
					if (!StringUtil.emptyOrNull((String) obj)) {
						if (targetUrl.startsWith((String) obj)) {
							return true;
						}
					}
				}
				// 配置名单为空时使用本地名单
				if (schemaList != null&&schemaList.size()==0) {
					List tempList = isBilist ? localBlackList:localWhiteList;
					if (tempList != null) {
						for (Object obj : tempList) {
							if (!StringUtil.emptyOrNull((String) obj)) {
								if (targetUrl.startsWith((String) obj)) {
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// 异常情况返回false
			e.printStackTrace();
		}
		// Any exception during matching also ends here, so both the white and the black check
		// report false.
		return false;
		
	}
	
	@ProguardKeep
	public static class H5JumpDataConfig {
		public List<H5JumpDetail> schemeDetails;
		public List<String> supportSchemes;
		public List<String> blackSchemes;
		
	}
	
	@ProguardKeep
	public static class H5JumpDetail{
		public String schema;
		public boolean needDialog;
		public String pkgName;
		public String appName;
	}
}
