/*
 * Tests the start-up path from the launcher intent. FlashActivity finishes and opens
 * FlashMainActivity. Its config fetch has no network, so it goes on to the permission check, and
 * then either opens MainActivity or, when permissions are refused, shows a toast and finishes.
 * AppHost plays the part of Android in opening each recorded activity.
 */
package com.torberix.musicdownloader;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.torberix.musicdownloader.ui.main.MainActivity;
import com.torberix.musicdownloader.ui.plash.FlashActivity;
import com.torberix.musicdownloader.ui.plash.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the launcher, through the config fetch and the permission check, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The three permissions that are granted or denied together in every test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private FlashMainActivity launch() {
        // FlashActivity finishes in onCreate, so Android never resumes it.
        Activity flash = Robolectric.buildActivity(FlashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).create().get();
        System.out.println("Screen: FlashActivity");
        assertTrue(flash.isFinishing());
        // AppHost.open asserts that FlashActivity's last started activity is FlashMainActivity
        // before building it.
        FlashMainActivity main = AppHost.open(flash, FlashMainActivity.class).get();
        System.out.println("Screen: FlashMainActivity");
        // The config fetch fails here (no network): the app goes on to the permission check.
        assertTrue(AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null || main.isFinishing(), 10000));
        return main;
    }

    @Test
    public void startsFromTheLauncherToHome() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Started only here, where the home screen is reached and may bind the service.
        AppHost.startService();
        FlashMainActivity flashMain = launch();
        MainActivity home = AppHost.open(flashMain, MainActivity.class).get();
        System.out.println("Screen: MainActivity");
        // The flow to home asks the home screen to show the interstitial.
        assertTrue(home.getIntent().getBooleanExtra("show_ads", false));
        assertTrue(flashMain.isFinishing());
    }

    @Test
    public void asksForThePermissionsAndStopsWhenDenied() {
        shadowOf(app()).denyPermissions(PERMISSIONS);
        FlashMainActivity flashMain = launch();
        TedPermissionActivity ask = AppHost.open(flashMain, TedPermissionActivity.class).get();
        // One result per entry of PERMISSIONS, all refused.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Delivers the refusal straight to the permission screen, as the system dialog would.
        ask.onRequestPermissionsResult(1, PERMISSIONS, denied);
        assertEquals(app().getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(flashMain.isFinishing());
        // Drains every activity the screen started and checks that none of them is MainActivity.
        // Intents without a component are allowed.
        for (Intent started; (started = shadowOf(flashMain).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(MainActivity.class.getName()));
        }
    }

    @Test
    public void asksForThePermissionsAndGoesHomeWhenGranted() {
        shadowOf(app()).denyPermissions(PERMISSIONS);
        FlashMainActivity flashMain = launch();
        TedPermissionActivity ask = AppHost.open(flashMain, TedPermissionActivity.class).get();
        // Granted before the result is delivered, so any check of the permissions at that point
        // sees them held.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        ask.onRequestPermissionsResult(1, PERMISSIONS, granted);
        // The granted path starts MainActivity from FlashMainActivity itself.
        Intent home = shadowOf(flashMain).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }
}
