package com.soldaria.GTclass.teacher.record;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母, for sorting names by letter. Each Chinese character of the GB2312 first level
 * (the 3755 common ones, ordered by pinyin in that code table) becomes the lower-case first letter
 * of its pinyin; every other character is kept as it is. For example "李明a" gives "lma".
 */
public class CharacterParser {

    /**
     * GB2312 code where each initial letter starts, for the letters in LETTERS; the first level
     * ends at 0xD7F9.
     */
    private static final int[] CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1};
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final int LAST_CODE = 0xD7F9;

    private static CharacterParser characterParser;
    private final Charset gb2312;

    private CharacterParser() {
        gb2312 = Charset.forName("GB2312");
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * Spells the text as above. Null or empty text gives "#", so the result always has a first
     * character.
     */
    public String getSelling(String chs) {
        if (chs == null || chs.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            char letter = c < 0x80 ? 0 : getFirstLetter(c);
            sb.append(letter == 0 ? c : letter);
        }
        return sb.toString();
    }

    /**
     * Initial letter of one Chinese character, or 0 when it is not in the first level.
     */
    private char getFirstLetter(char c) {
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
        if (code < CODES[0] || code > LAST_CODE) {
            return 0;
        }
        int i = CODES.length - 1;
        while (code < CODES[i]) {
            i--;
        }
        return LETTERS.charAt(i);
    }
}
