package kr.co.zalsania.attalk.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import kr.co.zalsania.attalk.base.BaseDefine;
import kr.co.zalsania.attalk.base.database.DatabaseReset;
import kr.co.zalsania.attalk.service.binder.ServiceBinder;

/**
 * Test support: AtTalkService started for a stored user (with the app's tables, as the program's start opens them), and a
 * screen binder that records the given messages.
 */
public class ServiceRun {
    private final List<Message> views = new CopyOnWriteArrayList<Message>();
    public final ServiceController<AtTalkService> controller;
    public final ServiceBinder binder;

    public ServiceRun(String user, int... screenMessages) throws Exception {
        DatabaseReset.loginAs(user);
        // the login plug-in a main screen of another test registered is not this service's
        AtTalkService.loginProcessor = null;
        BaseDefine.putEncodedPerference("LoginInfo", "id", user);
        BaseDefine.gmsToken = "token";
        Application app = RuntimeEnvironment.getApplication();
        kr.co.zalsania.attalk.attalkapp.database.Database.instance(app);
        controller = Robolectric.buildService(AtTalkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AtTalkService.class), controller.get().onBind(null));
        controller.create();
        controller.startCommand(0, 1);
        binder = new ServiceBinder(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                views.add(Message.obtain(msg));
            }
        }, null);
        for (int what : screenMessages)
            binder.addFilter(what);
        binder.register();
    }

    /** Waits for the next screen message of that kind, running the main looper meanwhile. */
    public Message await(int what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            for (Message m : views) {
                if (m.what == what) {
                    views.remove(m);
                    return m;
                }
            }
        }
        fail("no screen message " + what);
        return null;
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    public void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
        }
        fail("condition not met");
    }
}
