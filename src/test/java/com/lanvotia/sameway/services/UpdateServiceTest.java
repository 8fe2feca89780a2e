/*
 * Tests UpdateService, which downloads a new package, by watching notification id 0. The first
 * case starts the service the way AboutActivity does, with the server offering version 2.5.0
 * through a system property, then reads the downloaded APK from external storage. The second case
 * drives two failing downloads, a missing file and a socket that closes every connection, and
 * checks that the error notice restarts the service. The last case calls onStartCommand with a
 * null intent directly.
 */
package com.lanvotia.sameway.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.mine.AboutActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** The new-version download: the package the server offers lands in SameWay/download and the notification offers to install it;
 * a failed download ends in an error notification that starts it again. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Test
    public void downloadsTheOfferedVersionAndOffersToInstallIt() throws Exception {
        // Set before AboutActivity is built, so the server offers this version when the screen
        // asks. It is cleared in finally so other cases see no offer.
        System.setProperty("standin.offeredVersion", "2.5.0");
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            Waits.until(() -> about.findViewById(R.id.view_new_version).getVisibility() == View.VISIBLE);
            about.findViewById(R.id.new_version).performClick();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_update_bt_ok).performClick();
            // The intent the dialog's OK started is reused, so the service gets the same extras
            // the screen set.
            Intent it = shadowOf(about).getNextStartedService();

            Context app = RuntimeEnvironment.getApplication();
            File dir = new File(Environment.getExternalStorageDirectory(), "SameWay/download/");
            // Registers the download directory with ShadowStatFs so that StatFs on that path
            // reports 1000 blocks of each kind instead of none.
            ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
            // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, as a first plain
            // start would.
            Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 1);

            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Progress, completion and error all show under notification id 0, so the wait polls
            // that id until its title turns to the finished one.
            Waits.until(() -> shadowOf(nm).getNotification(0) != null
                    && "下载完成".equals(shadowOf(shadowOf(nm).getNotification(0)).getContentTitle()));
            // The file is named after the app_name string. Reading assets/version.txt from it
            // proves the stored package is the offered 2.5.0 one.
            try (ZipFile apk = new ZipFile(new File(dir, app.getString(R.string.app_name) + ".apk"))) {
                assertEquals("2.5.0", new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8"));
            }
            Notification done = shadowOf(nm).getNotification(0);
            assertEquals("点击进行安装APK", shadowOf(done).getContentText());
        } finally {
            System.clearProperty("standin.offeredVersion");
        }
    }

    @Test
    public void aFailedDownloadEndsInTheErrorNoticeWhoseTapStartsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(new File(Environment.getExternalStorageDirectory(), "SameWay/download/"), 1000, 1000, 1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A file the server does not have, so the download fails with an answer from the server
        // rather than a broken connection.
        String missing = "http://api.app.example:5007/tutong/download/missing.apk";
        download(missing, nm);
        // Sending the error notice's content intent stands for a tap. It must restart
        // UpdateService with the same uploadAddr.
        shadowOf(nm).getNotification(0).contentIntent.send();
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull(again);
        assertEquals(UpdateService.class.getName(), again.getComponent().getClassName());
        assertEquals(missing, again.getStringExtra("uploadAddr"));

        // A loopback socket on a free port (port 0) that accepts and at once closes every
        // connection, a second kind of failure. Closing it through try-with-resources makes accept
        // throw, which ends the daemon thread.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                    }
                } catch (Exception closed) {
                }
            });
            t.setDaemon(true);
            t.start();
            download("http://127.0.0.1:" + dropping.getLocalPort() + "/sameway.apk", nm);
        }
    }

    /** Starts a download of the address and waits for the error notice. */
    private static void download(String address, NotificationManager nm) {
        // The address goes in the uploadAddr extra, the same key the error notice's restart is
        // checked for.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("uploadAddr", address);
        Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 1);
        // Polls notification 0 until its title is the error title. A download that succeeded
        // instead would never meet the wait.
        Waits.until(() -> "下载错误".equals(shadowOf(shadowOf(nm).getNotification(0)).getContentTitle()));
    }

    @Test
    public void aRestartWithoutIntentDoesNotCrash() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // The system passes a null intent when it restarts a service without redelivering one. The
        // service has to cope with that and answer START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    }
}
