/*
 * Converts a string to pinyin one char at a time. Each char in the basic CJK range becomes its
 * first lowercase, toneless reading from pinyin4j, with ü written as v. Every other char is copied
 * unchanged, and null input yields an empty string.
 */
package qc.ibeacon.com.qc.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    public static String getPingYin(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : input.toCharArray()) {
            String[] pinyin = null;
            // Only chars from U+4E00 to U+9FA5 are looked up; letters, digits, punctuation and
            // rarer ideographs fall through unchanged.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                // A char with several readings returns an array; only the first reading is kept,
                // so a word may come out with a reading that does not fit it.
                sb.append(pinyin[0]);
            } else {
                // Also covers a lookup that threw or returned null or an empty array, so the char
                // itself is kept.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
