/*
 * Converts Chinese characters to toneless lowercase pinyin, either the full syllable or its first
 * letter, and copies other characters unchanged. Both conversions write into one static
 * StringBuffer that is cleared on entry. That buffer is shared by every caller, so the returned
 * String has to be taken before another conversion starts.
 */
package com.bellelin.imm.util;

import com.bellelin.basdk.util.Logger;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinyinUtil {

	/**
	 * Shared output buffer for both conversions, reset by each call.
	 */
	public static StringBuffer buffer = new StringBuffer();

	/**
	 * 
	 * @Title: toPinyinAbbr
	 * @Description: 汉字转换成拼音首字母
	 * @param chinese
	 * @return
	 */
	public static String toPinyinAbbr(String chinese) {

		buffer.setLength(0);
		// chinese must not be null, since toCharArray is called on it directly.
		char[] chineseChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < chineseChar.length; i++) {
			// Only characters above 128 that fall in U+4E00 to U+9FA5 are converted. For example,
			// "中文A" gives "zwA" here and "zhongwenA" in toPinyin.
			if (chineseChar[i] > 128
					&& containsChinese(String.valueOf(chineseChar[i]))) {
				Logger.log("测试：" + chineseChar[i]);
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							chineseChar[i], defaultFormat);
					// 默认格式输出结果：pinyin[0]=bang pinyin[1]=pang
					if (temp.length > 0) {
						buffer.append(temp[0].charAt(0));
					} else {
						// An empty reading array stops the loop, so the rest of the input is left
						// out of the result.
						break;
					}
				} catch (Exception e) {
					// A conversion error skips just that character and the loop continues with the
					// next one.
					e.printStackTrace();
				}
			} else {
				buffer.append(chineseChar[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * 
	 * @Title: toPinyin
	 * @Description: 中文转换成拼音
	 * @param chinese
	 * @return
	 */
	public static String toPinyin(String chinese) {

		buffer.setLength(0);
		char[] chineseChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		for (int i = 0; i < chineseChar.length; i++) {
			if (chineseChar[i] > 128
					&& containsChinese(String.valueOf(chineseChar[i]))) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							chineseChar[i], defaultFormat);
					// 默认格式输出结果：pinyin[0]=bang pinyin[1]=pang
					if (temp.length > 0) {
						// For a character with several readings, only the first one is kept.
						buffer.append(temp[0]);
					} else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				buffer.append(chineseChar[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * 
	 * @Title: containsChinese
	 * @Description: 判断是否包括中文
	 * @param source
	 * @return
	 */
	public static boolean containsChinese(String source) {

		// True when any character of source lies in U+4E00 to U+9FA5. The pattern is compiled
		// again on each call.
		boolean flag = false;
		// 标示判断有无汉字
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher m = p.matcher(source);
		if (m.find()) {
			flag = true;
		}
		return flag;
	}

}
