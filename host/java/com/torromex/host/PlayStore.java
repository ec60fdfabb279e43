package com.torromex.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Play Store as the host has it: its billing service (the stand-in in stubs/) answers the
 * app's bind request, as Android would bind the installed Play Store. Call once per test, before
 * the app starts.
 */
public final class PlayStore {
    private PlayStore() {
    }

    public static void install() {
        install(new PlayBillingService(RuntimeEnvironment.getApplication()));
    }

    /** Installs the given billing service (a test's own subclass of the stand-in). */
    public static void install(PlayBillingService service) {
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), service);
    }
}
