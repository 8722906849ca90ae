package kr.co.zalsania.attalk.base.util;

/**
 * Search-box matching for lists: plain text ignoring case, and Korean initial consonants, so that
 * "ㄱㄷ" finds "김대리".
 */
public class SearchUtil {
    private static final char[] CHOSUNG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * True when key occurs in text. A consonant in key (ㄱ … ㅎ) also matches any syllable that
     * starts with it. A null text never matches.
     */
    public static boolean matchString(String text, String key) {
        if (text == null || key == null) {
            return false;
        }
        String t = text.toLowerCase();
        String k = key.toLowerCase();
        for (int start = 0; start + k.length() <= t.length(); start++) {
            int i = 0;
            while (i < k.length() && charMatch(t.charAt(start + i), k.charAt(i))) {
                i++;
            }
            if (i == k.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean charMatch(char c, char k) {
        if (c == k) {
            return true;
        }
        // Hangul syllables are laid out 588 to an initial consonant from U+AC00.
        if (c >= 0xAC00 && c <= 0xD7A3) {
            return CHOSUNG[(c - 0xAC00) / 588] == k;
        }
        return false;
    }
}
