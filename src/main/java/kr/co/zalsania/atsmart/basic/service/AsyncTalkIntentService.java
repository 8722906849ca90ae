/*
 * Background service that receives intents on its IntentService worker thread, named
 * AsyncTalkIntentService, and does nothing with each one.
 */
package kr.co.zalsania.atsmart.basic.service;

import android.app.IntentService;
import android.content.Intent;

public class AsyncTalkIntentService extends IntentService {
    public AsyncTalkIntentService() {
        super("AsyncTalkIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {}
}
