/*
 * Converts a string to pinyin one char at a time through one shared pinyin4j output format, set up
 * once in the private constructor; callers reach the single instance through getInstance.
 */
package com.qk365.qkpay.login;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin through pinyin4j: each Chinese character becomes its first reading in lower
 * case without tone, every other character stays as it is.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so the output contains only plain ASCII letters for
        // Chinese characters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null) {
            // A null input gives an empty string rather than an exception.
            return "";
        }
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Stays null if pinyin4j rejects the format, so the character drops to the else branch
            // and is copied unchanged.
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives null for a non-Chinese char, so "ab中" becomes "ab" plus "zhong"; a
            // character with several readings keeps only the first.
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
