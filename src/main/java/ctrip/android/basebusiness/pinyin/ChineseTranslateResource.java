/*
 * Loads a properties table from the app's assets that maps uppercase hex character codes to pinyin
 * records, and answers lookups through one lazily created shared instance.
 * getHanyuPinyinStringArray turns a char into its hex key, fetches the record, rejects malformed
 * ones and splits the text between the outer parentheses on commas. A separate static table of
 * two-character surnames answers getHyphenatedStringArray without touching the asset table. The
 * asset is read once, in the constructor, so the first getInstance call needs
 * FoundationContextHolder.context to be set already.
 */
package ctrip.android.basebusiness.pinyin;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Stores the hanyu pinyin resource for Chinese characters. */
public class ChineseTranslateResource {
	// Compound surnames mapped to the readings of the first character and of the whole surname
	private static Map<String,String[]> hyphenated = new HashMap<String,String[]>();
	/**
	 * Assigned before the asset is opened, so if loading fails it stays an empty table rather than
	 * null, and every lookup then returns null instead of throwing.
	 */
	private java.util.Properties unicodeToHanyuPinyinTable = null;
	/**
	 * Created on the first getInstance call; later calls reuse it and never reload the asset.
	 */
	private static ChineseTranslateResource sInstance;
	static {
        // Each array starts with the reading of the first character alone and ends with the
        // reading of the whole surname. 尉迟 and 长孙 carry two single-character readings, and 闾丘
        // carries three whole-surname spellings, so callers can't assume a length of two.
        hyphenated.put("万俟", new String[] {"万 WAN",       	"万俟 MOQI"});
        hyphenated.put("司马", new String[] {"司 SI",  		"司马 SIMA"});
        hyphenated.put("上官", new String[] {"上 SHANG",  		"上官 SHANGGUAN"});
        hyphenated.put("欧阳", new String[] {"欧 OU",       	"欧阳 OUYANG"});
        hyphenated.put("夏侯", new String[] {"夏 XIA",    		"夏侯 XIAHOU"});
        hyphenated.put("诸葛", new String[] {"诸 ZHU",   		"诸葛 ZHUGE"});
        hyphenated.put("闻人", new String[] {"闻 WEN",     	"闻人 WENREN"});
        hyphenated.put("东方", new String[] {"东 DONG",  		"东方 DONGFANG"});
        hyphenated.put("赫连", new String[] {"赫 HE",      		"赫连 HELIAN"});
        hyphenated.put("皇甫", new String[] {"皇 HUANG",  		"皇甫 HUANGFU"});
        hyphenated.put("尉迟", new String[] {"尉 YU",    		"尉 WEI",   "尉迟 YUCHI"});
        hyphenated.put("公羊", new String[] {"公 GONG",      	"公羊 GONGYANG"});
        hyphenated.put("澹台", new String[] {"澹 TAN",      	"澹台 TANTAI"});
        hyphenated.put("公冶", new String[] {"公 GONG",      	"公冶 GONGYE"});
        hyphenated.put("宗政", new String[] {"宗 ZONG",      	"宗政 ZONGZHENG"});
        hyphenated.put("濮阳", new String[] {"濮 PU",        	"濮阳 PUYANG"});
        hyphenated.put("淳于", new String[] {"淳 CHUN"     ,  	"淳于 CHUNYU"});
        hyphenated.put("单于", new String[] {"单 SHAN",    		"单于 CHANYU"});
        hyphenated.put("太叔", new String[] {"太 TAI",    		"太叔 TAISHU"});
        hyphenated.put("申屠", new String[] {"申 SHEN",    		"申屠 SHENTU"});
        hyphenated.put("公孙", new String[] {"公 GONG",    		"公孙 GONGSUN"});
        hyphenated.put("仲孙", new String[] {"仲 ZHONG",  		"仲孙 ZHONGSUN"});
        hyphenated.put("轩辕", new String[] {"轩 XUAN",  		"轩辕 XUANYUAN"});
        hyphenated.put("令狐", new String[] {"令 LING",   		"令狐 LINGHU"});
        hyphenated.put("钟离", new String[] {"钟 ZHONG",  		"钟离 ZHONGLI"});
        hyphenated.put("宇文", new String[] {"宇 YU",   	 	"宇文 YUWEN"});
        hyphenated.put("长孙", new String[] {"长 ZHANG",   		"长 CHANG",   "长孙 ZHANGSUN"});
        hyphenated.put("慕容", new String[] {"慕 MU",     		"慕容 MURONG"});
        hyphenated.put("鲜于", new String[] {"鲜 XIAN",  		"鲜于 XIANYU"});
        hyphenated.put("闾丘", new String[] {"闾 LV",    		"闾丘 LVQIU",  "闾丘 LYUQIU",   "闾丘 LUQIU"});
        hyphenated.put("司徒", new String[] {"司 SI",    		"司徒 SITU"});
        hyphenated.put("司空", new String[] {"司 SI",    		"司空 SIKONG"});
        hyphenated.put("第五", new String[] {"第 DI",   		"第五 DIWU"});
        hyphenated.put("南宫", new String[] {"南 NAN",  		"南宫 NANGONG"});
        hyphenated.put("独孤", new String[] {"独 DU",    		"独孤 DUGU"});
        hyphenated.put("端木", new String[] {"端 DUAN",  		"端木 DUANMU"});
        hyphenated.put("拓跋", new String[] {"拓 TUO",   		"拓跋 TUOBA"}); 
        hyphenated.put("南门", new String[] {"南 NAN",    		"南门 NANMEN"});
        hyphenated.put("西门", new String[] {"西 XI",    		"西门 XIMEN"});
    }

	/**
	 * Private, so instances come only from getInstance, and the asset load happens exactly once
	 * per instance.
	 */
	private ChineseTranslateResource() {
		initializeResource();
	}
	
	private void setUnicodeToHanyuPinyinTable(java.util.Properties newHanyuPinyinTable) {
		unicodeToHanyuPinyinTable = newHanyuPinyinTable;
	}
	private java.util.Properties getUnicodeToHanyuPinyinTable() {
		return unicodeToHanyuPinyinTable;
	}
	
	public static ChineseTranslateResource getInstance() {
		  if(sInstance == null) {
			  sInstance = new ChineseTranslateResource();
		  }
		  return sInstance;
	}
	
	/**
	 * FileNotFoundException is caught before IOException because it is a subclass of it. Both
	 * handlers only print the trace, which leaves the table empty.
	 */
	private void initializeResource() {
		InputStream is;
		try {
			setUnicodeToHanyuPinyinTable(new java.util.Properties());
			is = FoundationContextHolder.context.getAssets().open("unicode_to_hanyu_pinyin.txt");
			getUnicodeToHanyuPinyinTable().load(is);
		} catch(java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch(java.io.IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For a record such as "(zhong1,zhong4)", beginIndex is 0 and endIndex is 14, so substring(1,
	 * 14) gives "zhong1,zhong4" and split returns ["zhong1", "zhong4"]. Returns null when the char
	 * has no valid record.
	 */
	public String[] getHanyuPinyinStringArray(char ch) {
		String hanyuPinyinRecord;
		hanyuPinyinRecord = getHanyuPinyinRecordFromChar(ch);
		if (!(hanyuPinyinRecord == null)) {
			int beginIndex, endIndex;
			// isValidRecord has already ensured the record starts with "(" and ends with ")", so
			// these indices are the first and last positions.
			beginIndex = hanyuPinyinRecord.indexOf(Field.LEFT_BRACKET);
			endIndex = hanyuPinyinRecord.lastIndexOf(Field.RIGHT_BRACKET);
			return hanyuPinyinRecord.substring(beginIndex + Field.LEFT_BRACKET.length(), endIndex).split(Field.COMMA);
		} else {
			return null;
		}
	}

	
	/**
	 * Only the exact two-character keys listed above match. Null, empty or unlisted names return
	 * null.
	 */
	public String[] getHyphenatedStringArray(String cnName) {
		if(StringUtil.emptyOrNull(cnName)){
			return null;
		}
		if(hyphenated.containsKey(cnName)){
			return hyphenated.get(cnName);
		}
		return null;
	}
	
	/**
	 * Accepts only non-null records that are not the "(none0)" value and that are wrapped in
	 * parentheses.
	 */
	private boolean isValidRecord(String hanyuPinyinRecord) {
		return !(hanyuPinyinRecord == null || hanyuPinyinRecord.equals("(none0)")) && hanyuPinyinRecord.startsWith(Field.LEFT_BRACKET)
				&& hanyuPinyinRecord.endsWith(Field.RIGHT_BRACKET);
	}
	
	private String getHanyuPinyinRecordFromChar(char ch) {
		int codePointOfChar;
		String unicodeOfChar;
		String hanyuPinyinRecord;
		// A char is a single UTF-16 unit, so a supplementary character reaches this method as
		// surrogate halves and each half is looked up by its own code.
		codePointOfChar = ch;
		// For example, '中' (0x4E2D) gives "4e2d", which becomes "4E2D". Table keys must therefore
		// be uppercase hex with no prefix and no leading zeros.
		unicodeOfChar = Integer.toHexString(codePointOfChar).toUpperCase();
		hanyuPinyinRecord = getUnicodeToHanyuPinyinTable().getProperty(unicodeOfChar);
		if (!isValidRecord(hanyuPinyinRecord)) {
			return null;
		} else {
			return hanyuPinyinRecord;
		}
	}

	/**
	 * Delimiters used to cut a record into its readings.
	 */
	class Field {
		static final String LEFT_BRACKET = "(";
		static final String RIGHT_BRACKET = ")";
		static final String COMMA = ",";
	}
}
