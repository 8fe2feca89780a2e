package com.lanvotia.sameway.activity.plus;

import android.content.Intent;
import android.widget.ListView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The label list: the tags kept from an earlier visit are listed whatever the tag server answers. */
@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.startOnce();
    }

    /**
     * Each call builds a new screen from the same intent, with name and tagcode extras, and
     * returns its list view.
     */
    private static ListView airlines() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LabelActivity.class)
                .putExtra("name", "航空公司").putExtra("tagcode", "1");
        return (ListView) Robolectric.buildActivity(LabelActivity.class, open).setup().get().findViewById(R.id.listview_label);
    }

    @Test
    public void storedTagsAreListedWhenTheServerAnswersAnError() throws Exception {
        ListView first = airlines();
        // The first open must reach 4 entries from the server.
        Waits.until(() -> first.getAdapter().getCount() == 4);

        // the tag server now answers with an error code
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.2", 5006), 0);
        busy.createContext("/", exchange -> {
            // Every path gets HTTP 200 with the error code in the body, so the failure lies in the
            // answer and not in the transport.
            byte[] answer = "{\"resultCode\":\"9998\",\"resultMsg\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        busy.start();
        // Set only once the server is up. In finally it is cleared and the server stopped, so
        // later tests see neither the property nor the port held.
        System.setProperty("xutils.host.api.tagservice.example", "127.0.0.2");
        try {
            ListView again = airlines();
            // The same 4 entries must appear although this answer is an error.
            Waits.until(() -> again.getAdapter().getCount() == 4);
        } finally {
            System.clearProperty("xutils.host.api.tagservice.example");
            busy.stop(0);
        }
    }
}
