package kr.co.zalsania.attalk.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchUtilTest {

    @Test
    public void initialConsonantsMatchSyllablesInARow() {
        assertTrue(SearchUtil.matchString("개발팀 김대리", "ㄱㄷ"));
        assertTrue(SearchUtil.matchString("개발팀 김대리", "김ㄷ"));
        assertFalse(SearchUtil.matchString("개발팀 김대리", "ㄷㄱ"));
    }

    @Test
    public void plainTextIgnoresCaseAndNullNeverMatches() {
        assertTrue(SearchUtil.matchString("Weekly Report", "report"));
        assertFalse(SearchUtil.matchString("Weekly Report", "reports"));
        assertFalse(SearchUtil.matchString(null, "a"));
    }
}
