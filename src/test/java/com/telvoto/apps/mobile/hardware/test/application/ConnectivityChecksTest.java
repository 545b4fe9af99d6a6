/*
 * Robolectric tests of the Wi-Fi, cellular, GPS, Bluetooth and speed checks and of the
 * connectivity group screen. Before each test, rows for today's connectivity checks are added.
 * Most checks store their status only after the paused main looper is moved on. Each test
 * therefore also checks that leaving the screen before that point stores nothing. The speed test
 * downloads from a local HTTP server started by the test.
 */
package com.telvoto.apps.mobile.hardware.test.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.telvoto.apps.mobile.hardware.test.application.Activity.ConnectivityTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.BluetoothTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.CellularTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.GPSTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.SpeedTest;
import com.telvoto.apps.mobile.hardware.test.application.ConnectivityDir.WifiTest;
import com.telvoto.apps.mobile.hardware.test.application.Global.AppClass;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChecksTest {

    @Before
    public void addTodaysRows() {
        TestDevice.consentChosen();
        TestDatabase.addToday("Connectivity", "Wifi", "Cellular", "GPS", "Bluetooth");
    }

    @Test
    public void wifiStoresThePingAnswerOnAWifiNetwork() throws Exception {
        // This activity is clicked and then closed and destroyed before its delayed work runs. The
        // 3 seconds idled afterwards must not store anything for a screen that is gone.
        ActivityController<WifiTest> left = Robolectric.buildActivity(WifiTest.class).setup();
        TestDevice.connect(left.get(), ConnectivityManager.TYPE_WIFI);
        left.get().findViewById(R.id.speak).performClick();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Wifi"));

        WifiTest wifi = Robolectric.setupActivity(WifiTest.class);
        // On a mobile connection the Wi-Fi check only shows a toast and does not start.
        TestDevice.connect(wifi, ConnectivityManager.TYPE_MOBILE);
        wifi.findViewById(R.id.speak).performClick();
        assertEquals("Please turn off your mobile data and start wifi!", ShadowToast.getTextOfLatestToast());

        TestDevice.connect(wifi, ConnectivityManager.TYPE_WIFI);
        assertEquals("Network is connected", ((TextView) wifi.findViewById(R.id.headSetStatus)).getText().toString());
        wifi.findViewById(R.id.speak).performClick();
        // Right after the click the status is still 0. The answer is stored only once the main
        // looper has been moved on 3 seconds, and it is compared with TestDevice.pingAnswer().
        assertEquals(0, TestDatabase.status("Wifi"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(TestDevice.pingAnswer(), TestDevice.awaitStored("Wifi"));
    }

    @Test
    public void cellularStoresThePingAnswerOnAMobileNetwork() throws Exception {
        ActivityController<CellularTest> left = Robolectric.buildActivity(CellularTest.class).setup();
        TestDevice.connect(left.get(), ConnectivityManager.TYPE_MOBILE);
        left.get().findViewById(R.id.speak).performClick();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Cellular"));

        CellularTest cellular = Robolectric.setupActivity(CellularTest.class);
        // The cellular check rejects Wi-Fi with its own toast, mirroring the Wi-Fi check.
        TestDevice.connect(cellular, ConnectivityManager.TYPE_WIFI);
        cellular.findViewById(R.id.speak).performClick();
        assertEquals("Please turn off your wifi and start mobile data !", ShadowToast.getTextOfLatestToast());

        TestDevice.connect(cellular, ConnectivityManager.TYPE_MOBILE);
        cellular.findViewById(R.id.speak).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(TestDevice.pingAnswer(), TestDevice.awaitStored("Cellular"));
    }

    private static void locationProviders(boolean gps, boolean network) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled overall when either provider is on. For example, (true,
        // false) enables location with only GPS.
        shadowOf(manager).setLocationEnabled(gps || network);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void gpsPassesOnConnectAndOnAFixOnceItsDialogIsClosedAndAsksForSettingsWithBothOff() {
        // With both providers off, the check shows an AlertDialog and stores nothing.
        locationProviders(false, false);
        Robolectric.setupActivity(GPSTest.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, TestDatabase.status("GPS"));

        locationProviders(true, false);
        GPSTest gps = Robolectric.setupActivity(GPSTest.class);
        // With GPS on, the check stores 1 during setup, before any fix arrives.
        assertEquals(1, TestDatabase.status("GPS"));
        assertEquals("Location is enable", ((TextView) gps.findViewById(R.id.headSetStatus)).getText().toString());

        // The number of dialogs shown so far is kept, so the test can tell whether a fix opens a
        // new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        // This first fix has no elapsed-realtime stamp and opens no new dialog.
        shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Try Again is pressed on the latest dialog and 10 seconds pass. A fix stamped with the
        // current elapsed realtime must then open exactly one more dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTryAgain).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bluetoothPassesWhenEnabledAndSaysWhenItIsNotSetUp() {
        // With the adapter disabled, a click only shows the not-set-up toast and the status stays
        // 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothTest off = Robolectric.setupActivity(BluetoothTest.class);
        off.findViewById(R.id.speak).performClick();
        assertEquals("Bluetooth is not setup", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestDatabase.status("Bluetooth"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Destroying the screen before its 3 second delay has run must leave the status at 0. Only
        // the screen that stays open stores 1.
        ActivityController<BluetoothTest> left = Robolectric.buildActivity(BluetoothTest.class).setup();
        left.get().findViewById(R.id.speak).performClick();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, TestDatabase.status("Bluetooth"));

        BluetoothTest on = Robolectric.setupActivity(BluetoothTest.class);
        on.findViewById(R.id.speak).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, TestDatabase.status("Bluetooth"));
    }

    private static String speedAfterStart(SpeedTest speed) throws InterruptedException {
        TextView result = speed.findViewById(R.id.txtSpeed);
        speed.findViewById(R.id.btnStart).performClick();
        // The loop polls while the text reads "Testing...", at most 200 times 50 ms, that is 10
        // seconds. It sleeps in real time so the real download can proceed, and it idles the main
        // looper so posted text updates run. After the limit the text is returned as it stands.
        for (int wait = 0; wait < 200 && result.getText().toString().equals("Testing..."); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    @Test
    public void speedTestShowsTheSpeedOfADownloadAndAnErrorWhenTheServerIsDown() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is 256 × 1024 = 262144 zero bytes, sent with that exact content length.
        byte[] file = new byte[256 * 1024];
        server.createContext("/download.bin", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // The static URL is pointed at the local server before the activity is created.
        AppClass.SPEED_TEST_URL = "http://127.0.0.1:" + port + "/download.bin";
        try {
            SpeedTest speed = Robolectric.setupActivity(SpeedTest.class);
            // A speed is shown as digits, a dot, two decimals and " Mbps", for example "12.34
            // Mbps".
            assertTrue(speedAfterStart(speed).matches("\\d+\\.\\d\\d Mbps"));

            // Once the server is stopped, the next start fails, and the text begins with "Speed
            // test failed".
            server.stop(0);
            assertTrue(speedAfterStart(speed).startsWith("Speed test failed"));
            speed.findViewById(R.id.btnBack).performClick();
            assertTrue(speed.isFinishing());
        } finally {
            // The finally block stops the server even when an assertion fails, so the port does
            // not stay bound.
            server.stop(0);
        }
    }

    @Test
    public void groupScreenShowsStoredStatusesAndRefreshesOnReturn() {
        TestDatabase.store(1, "Wifi");
        TestDatabase.store(2, "GPS");
        ConnectivityTest group = Robolectric.setupActivity(ConnectivityTest.class);
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.wifiStatus));
        assertEquals(R.drawable.ic_cancel, TestDevice.icon(group, R.id.gpsStatus));
        group.findViewById(R.id.btnBlueTooth).performClick();
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(BluetoothTest.class.getName(), opened.getComponent().getClassName());
        TestDatabase.store(1, "Bluetooth");
        // A result carrying the LOAD extra makes the group screen read the statuses again, so the
        // Bluetooth row shows the stored 1.
        shadowOf(group).receiveResult(opened, 1, new Intent().putExtra("LOAD", "load"));
        assertEquals(R.drawable.ic_checked, TestDevice.icon(group, R.id.bluetoothStatus));
    }
}
