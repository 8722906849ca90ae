/*
 * Receives the broadcast that RealtimeScanningService's repeating alarm sends every 30 seconds. It
 * calls g.a(context) when g.a() is null. Only if g.a() is non-null afterwards does it take the
 * string from g.a().a(context, 2). It then starts RealtimeScanningService with VGUARD set to
 * BR_RUNAPP_SCAN and that string as APPPATH, which the service turns into a RUNAPP_SCAN task.
 */
package kr.co.zalsania.atsmart.basic.vguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import kr.co.sdk.vguard2.a_2;
import kr.co.sdk.vguard2.b;
import kr.co.sdk.vguard2.c;
import kr.co.sdk.vguard2.d;
import kr.co.sdk.vguard2.e;
import kr.co.sdk.vguard2.g;

public class ProcListGetCompleteReceiver extends BroadcastReceiver {

    public void onReceive(Context context,
                               Intent intent) {
        Log.d("VGuard", "[ProcListGetCompleteReceiver] onReceive :"+g.a());
        // Every exception from g.a(context) is logged and otherwise swallowed; the null
        // check below decides whether anything is sent.
        if (g.a() == null) {
            try {
                g.a(context.getApplicationContext());
            }catch(NullPointerException ne) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", ne); }
            catch(TimeoutException te) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", te); }
            catch(IOException ie) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", ie); }
            catch (b be) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", be); }
            catch (c ce) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", ce); }
            catch (a_2 ae) { Log.e("VGuard", "[ProcListGetCompleteReceiver] init failed", ae); }
            catch (d ue) { ue.printStackTrace(); }
            catch (e se) { se.printStackTrace(); }
        }

        // g.a() is read again because the init above may have failed. If it is still null the
        // broadcast is dropped, and the next broadcast retries the init.
        Log.d("VGuard", "[ProcListGetCompleteReceiver] onReceive VGuard Instance check:"+g.a());
        if (g.a() != null) {
            String strResult = g.a().a(context, 2);

            Intent serviceIntent = new Intent(context, RealtimeScanningService.class);
            serviceIntent.putExtra("VGUARD", "BR_RUNAPP_SCAN");
            // strResult is forwarded as-is, null included; the service reads it back under the
            // same APPPATH key.
            serviceIntent.putExtra("APPPATH", strResult);
            context.startService(serviceIntent);
        }
    }
}
