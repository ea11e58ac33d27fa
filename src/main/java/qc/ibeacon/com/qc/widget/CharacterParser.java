/*
 * Shared singleton whose getSelling returns PingYinUtil's pinyin for the text, so null becomes an
 * empty string and non-CJK chars pass through.
 */
package qc.ibeacon.com.qc.widget;

import qc.ibeacon.com.qc.utils.PingYinUtil;

/**
 * Turns Chinese text into pinyin for filtering.
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    public String getSelling(String chs) {
        return PingYinUtil.getPingYin(chs);
    }
}
