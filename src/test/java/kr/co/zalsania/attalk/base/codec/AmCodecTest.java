package kr.co.zalsania.attalk.base.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;

@RunWith(RobolectricTestRunner.class)
public class AmCodecTest {

    @Test
    public void encryptedTextDecryptsBackAndStoredLoginIdIsRead() throws Exception {
        String text = "대화방 제목 with a line longer than one block\n둘째 줄";
        String encrypted = AmCodec.encrypt(text);
        assertNotEquals(text, encrypted);
        assertEquals(text, AmCodec.decrypt(encrypted));
        String[] both = AmCodec.decrypt(AmCodec.encrypt(new String[]{"a", ""}));
        assertEquals("a", both[0]);
        assertEquals("", both[1]);

        // The login id is kept encrypted in the prefs; getMyId reads it back.
        DatabaseReset.loginAs(AmCodec.encrypt("user01"));
        assertEquals("user01", BaseDefine.getMyId());
    }
}
