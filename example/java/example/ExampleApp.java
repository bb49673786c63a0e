package example;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SignInStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, played under Robolectric (the Android host here): start the sign-in stand-in,
 * create the SDK, init it, log in with a mail account and check its token.
 * Run: mvn -B -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** Prints what the SDK answers and lets the next step run. */
    static class Printer implements URSAPICallback {
        /**
         * Written by the callbacks and polled by await; volatile, so a write made on another
         * thread is seen.
         */
        volatile boolean done;

        @Override
        public void onSuccess(URSAPI api, Object response, Object tag) {
            System.out.println(api + " succeeded: " + response);
            done = true;
        }

        @Override
        public void onError(URSAPI api, int type, int code, Object errorInfo, Object tag) {
            System.out.println(api + " failed: type " + type + ", code " + code + ", " + errorInfo);
            done = true;
        }

        /**
         * Idles Robolectric's main looper so results posted to it are delivered, sleeping 10 ms
         * between rounds, until a callback sets done; it then clears done so the same Printer can
         * wait for the next request.
         */
        void await() throws InterruptedException {
            while (!done) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            done = false;
        }
    }

    @Test
    public void run() throws Exception {
        SignInStandIn service = new SignInStandIn().start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");

        NELoginAPIFactory.createAPI(app, service.product(), service.servicePublicKeyHex(), service.productPrivateKeyHex());
        NEConfig.setHost(service.url());
        Printer printer = new Printer();

        URSdk.attach(printer).requestInitMobApp();
        printer.await();
        System.out.println("SDK id: " + NEConfig.getId() + " (issued by the stand-in: " + (service.sdkClient(NEConfig.getId()) != null) + ")");

        URSdk.attach(printer).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        printer.await();
        URSdk.attach(printer).requestCheckToken();
        printer.await();
        service.stop();
    }
}
