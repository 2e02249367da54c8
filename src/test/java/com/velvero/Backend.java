package com.velvero;

import com.velvero.enity.LoginReq;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.stubserver.StubServer;
import com.velvero.utils.Constant;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the replacement server (stubs/server) on a free port for one test and points Constant at it. */
public class Backend extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    public StubServer server;
    /** Activities of the test, destroyed afterwards: the Otto bus is static and outlives a test. */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        tmp.create();
        server = StubServer.start(0, new File("stubs/server/data.json"), new File(tmp.getRoot(), "key"));
        Constant.WX_Token = Constant.WX_Token.replace(Constant.domain, server.url());
        Constant.WX_User = Constant.WX_User.replace(Constant.domain, server.url());
        Constant.domain = server.url();
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : built) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        server.stop();
        tmp.delete();
    }

    /** Builds an activity that is destroyed when the test ends; those that have finished are destroyed first, as the system does. */
    public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        for (ActivityController<?> c : built) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.destroy();
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        built.add(c);
        return c;
    }

    /** Logs a phone user in as the login screen does: SMS code asked, the code the server sent verified, then login. */
    public void logIn(String phone) {
        UserManager users = UserManager.getInstance();
        assertNull(users.SendValidCodeReq2(phone));
        assertNull(users.VerifyCode2(phone, server.smsCode(phone)));
        assertNull(users.Login2(new LoginReq(phone, Constant.PHONE_ACCTYPE)));
    }

    /** Runs the main looper until the condition holds (background tasks post their results there); fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
