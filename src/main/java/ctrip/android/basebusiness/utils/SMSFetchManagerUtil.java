/*
 * Watches incoming SMS broadcasts, pulls a verification code out of messages containing a fixed
 * marker text, and passes it to the registered listener. getInstance keeps one shared object and
 * swaps in the latest Context. regSMSfetch builds a fresh receiver and registers it on that
 * context, unregistering any earlier one first, and unRegSMSfetch removes it. Each message body
 * goes through patternCode, which uses a caller-set pattern if there is one, or else looks for a
 * 6-digit number and then a 4-digit one.
 */
package ctrip.android.basebusiness.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSFetchManagerUtil {
	private IntentFilter filter2;
	private BroadcastReceiver smsReceiver;
	private Context mContext=null;
	private Context regContext=null;
	/**
	 * Holds "0000" until a code is matched, then the last matched code.
	 */
	private String strContent="0000";//内容
	private static SMSFetchManagerUtil instance;
	private FetchSMSInfoListener  fetchSMSinfolistener;
	public interface FetchSMSInfoListener{
	    public void fetchSMSInfoCallback(String info); 
	}
	/**
	 * The lookbehind and lookahead reject digits inside longer runs: "1234567" yields no 4-digit
	 * or 6-digit match.
	 */
	private static final String patternCoder4 = "(?<!\\d)\\d{4}(?!\\d)";           //正则表达式：验证短信验证码    4位数
	private static final String patternCoder6 = "(?<!\\d)\\d{6}(?!\\d)";           //正则表达式：验证短信验证码   6位数
	private String pattern;
	public SMSFetchManagerUtil(Context mContext){
		this.mContext=mContext;
	}
	private void initSMSReceiver(){
		filter2 = new IntentFilter();  
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED");  
		// Maximum priority so this receiver gets the broadcast ahead of lower-priority receivers.
		filter2.setPriority(Integer.MAX_VALUE);  
		smsReceiver=new BroadcastReceiver() {

			@SuppressWarnings("deprecation")
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one byte array per message part. Each part is matched on
				// its own, so a code split across parts is not found.
				if(intent.getExtras()!=null&&intent.getExtras().get("pdus")!=null){ 
					Object[] objs = (Object[]) intent.getExtras().get("pdus");
					for (Object obj : objs) {
						SmsMessage msg = SmsMessage.createFromPdu((byte[]) obj); 
						String smsbody = msg.getMessageBody();  
						LogUtil.d("logo", "message     received");  
						String phoneNumber = msg.getOriginatingAddress();  
						LogUtil.d("logo", "from     " +phoneNumber ); 
						if (!TextUtils.isEmpty(phoneNumber)){  
							//此处可对来自特定号码的信息进行过滤
							String tempStr=patternCode(smsbody);
							if(!TextUtils.isEmpty(tempStr)){
								strContent=tempStr;
								if(fetchSMSinfolistener!=null)
								fetchSMSinfolistener.fetchSMSInfoCallback(strContent);
							}
						} 
					} 
				}
			}
		};
	   
	}
	/**
	 * For a body containing the marker and "ref 7890, code 123456", the 6-digit pattern is tried
	 * first and returns "123456" even though "7890" comes earlier. If a custom pattern is set, the
	 * built-in patterns are never tried.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		String isOfficial = "示例";
		if(!patternContent.contains(isOfficial)){//判断是否官方的短信
			return null;
		}
		if(!TextUtils.isEmpty(pattern)){//由输入框主动设置的pattern
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(patternContent);
			if (m.find()) { 
				return m.group();
			}
		}else{
			Pattern p =  Pattern.compile(patternCoder6);//优先6位数
			Matcher m = p.matcher(patternContent);
			if (m.find()) { 
				return m.group();
			}else{ 
				p = Pattern.compile(patternCoder4);//4位数
				m = p.matcher(patternContent);
				if (m.find()) { 
					return m.group();
				}
				
			}	
		}
		return null;
	}
	public static SMSFetchManagerUtil getInstance(Context mContext){
		if(instance==null){
			instance=new SMSFetchManagerUtil(mContext);
		}
		// Later calls with another Context replace the stored one, but a receiver that is already
		// registered stays on regContext until regSMSfetch or unRegSMSfetch runs.
		if(!instance.mContext.equals(mContext)){//防止用错context对象
			instance.mContext=mContext;
		}
		return instance;
	}
	/**
	 * Does nothing when mContext is null. The old receiver must be unregistered before
	 * initSMSReceiver replaces smsReceiver, because afterwards that receiver could no longer be
	 * reached to unregister it.
	 */
	public void regSMSfetch(){
		if(mContext!=null){
			if(regContext!=null){
				regContext.unregisterReceiver(smsReceiver);
			}
			initSMSReceiver();
			mContext.registerReceiver(smsReceiver, filter2);
			regContext=mContext;
		}
	}

	/**
	 * Clearing regContext makes repeated calls do nothing after the first.
	 */
	public void unRegSMSfetch(){ 
		if(regContext!=null){
			regContext.unregisterReceiver(smsReceiver);
			regContext=null;
		}
	}
	/**
	 * Compiled anew for every message, and it takes precedence over the digit patterns until
	 * clearPattern is called.
	 */
	public void setPattern(String pattern){
		this.pattern=pattern;
	}
	public void clearPattern(){
		pattern=null;
	}
	public void setFetchSMSInfoListener(FetchSMSInfoListener  fetchSMSinfolistener){
		this.fetchSMSinfolistener=fetchSMSinfolistener;
	}
}
