package kr.co.zalsania.attalk.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDefineTest {

    @Test
    public void serverInfoComesFromStringsAndIsResetByName() {
        ResourceDefine.setContext(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", ResourceDefine.PUBLIC_SERVER_IP);
        assertEquals("8801", ResourceDefine.PRIVATE_PROXY_PORT);

        ResourceDefine.resetServerInfo("PUBLIC_PROXY_PORT", "9901");
        assertEquals("9901", ResourceDefine.PUBLIC_PROXY_PORT);
        assertEquals("8801", ResourceDefine.PRIVATE_PROXY_PORT);
    }

    @Test
    public void textSizeFollowsTheStoredPreference() {
        Context ctx = RuntimeEnvironment.getApplication();
        ResourceDefine.setContext(ctx);
        assertEquals(2, ResourceDefine.getTextSize());

        ResourceDefine.setSharedPrefString(ctx, "PREF_CHAT_TEXTSIZE", "4");
        assertEquals(4, ResourceDefine.getTextSize());

        // out of range: the last good size stays
        ResourceDefine.setSharedPrefString(ctx, "PREF_CHAT_TEXTSIZE", "9");
        assertEquals(4, ResourceDefine.getTextSize());
    }
}
