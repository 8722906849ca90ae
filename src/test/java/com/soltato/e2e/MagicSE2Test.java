package com.soltato.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicSE2Test {

    @Test
    public void storedLicenceIsRefusedSoInitFailsAndNothingIsEncrypted() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MagicSE2 magicSE2 = new MagicSE2();
        magicSE2.setLicenseInfo(ctx, "licence-under-test");
        try {
            magicSE2.MagicSE_Init(ctx);
            fail("init passed the licence check");
        } catch (MagicSE2_Exception e) {
            assertTrue(e.getErrorMessage(), e.isLicenseNOTExist());
        }
        JSONObject reply = new JSONObject(new MagicSEJSInterface(magicSE2).encryptData("hello", "key"));
        assertEquals("-110", reply.getString("code"));
    }
}
