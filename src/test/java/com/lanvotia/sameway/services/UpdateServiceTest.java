package com.lanvotia.sameway.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The new-version download: the file at uploadAddr lands in SameWay/download and the notification offers to install it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void downloadsTheNewVersionAndOffersToInstallIt() throws Exception {
        final byte[] apk = "the new version".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sameway.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            File dir = new File(Environment.getExternalStorageDirectory(), "SameWay/download/");
            ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
            Intent it = new Intent(app, UpdateService.class)
                    .putExtra("uploadAddr", "http://127.0.0.1:" + server.getAddress().getPort() + "/sameway.apk");
            Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 1);

            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Waits.until(() -> shadowOf(nm).getNotification(0) != null
                    && "下载完成".equals(shadowOf(shadowOf(nm).getNotification(0)).getContentTitle()));
            File file = new File(dir, app.getString(R.string.app_name) + ".apk");
            assertEquals("the new version", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            Notification done = shadowOf(nm).getNotification(0);
            assertEquals("点击进行安装APK", shadowOf(done).getContentText());
        } finally {
            server.stop(0);
        }
    }
}
