/*
 * Gives the publishing-screen tests a user and photos to work with. signIn registers a new phone
 * number through post and saves the returned id in UserConfig. photos writes JPEG files, records
 * their paths in the shared PHOTOS list and registers Media as the MediaStore provider, which
 * lists exactly that list. delivered round-trips an intent through a Parcel. PHOTOS is static and
 * replaced by each photos call, so a test calls photos before opening any screen that reads the
 * media store.
 */
package com.lanvotia.sameway.activity.plus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.model.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Test set-up for the publishing screens: a fresh signed-in user on the stand-in server, and photos on the device. */
public final class PlusFixtures {

    /**
     * Seeded from the clock (milliseconds mod 1,000,000) so each run starts its phone numbers at a
     * different point, and shared by every sign-in in the run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));
    /** The photos the device's media store lists. */
    static final List<String> PHOTOS = new ArrayList<String>();

    private PlusFixtures() {
    }

    /** Registers a new account on the stand-in server and signs it in on the device (UserConfig). */
    public static String signIn(Context ctx, String nickName) {
        // The prefix is followed by eight zero-padded digits: a counter value of 42 gives
        // "13700000042". The modulo keeps the number at eight digits.
        String phone = String.format("137%08d", SEQ.incrementAndGet() % 100000000);
        // A code is requested first, and registration then sends a fixed code; registration's
        // "result" is the new account's id.
        post("userInfo/getValidCode", "phone", phone, "type", "regist");
        String id = post("userAccount/regist", "mobilePhone", phone, "password", "pw" + phone, "validCode", "123456",
                "nickName", nickName).getString("result");
        UserConfig uc = UserConfig.getInstance(ctx);
        uc.setUserId(id);
        uc.setNickName(nickName);
        uc.setTargetArea("北京");
        // Saving makes this id the device's current user, replacing whoever signed in before.
        uc.save(ctx);
        return id;
    }

    /** Writes photos (JPEG, one colour each) into the camera folder and lists them in the media store. */
    public static List<String> photos(int... colors) throws Exception {
        // Marks external storage mounted before any file is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Files from an earlier call stay on disk, and the same names are overwritten, but only
        // this call's photos are listed.
        PHOTOS.clear();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colors[i]);
            File f = new File(dir, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Lower indexes are dated further back: with three colours, index 0 is 3 s old, index
            // 1 is 2 s and index 2 is 1 s, so the last photo is the newest.
            f.setLastModified(System.currentTimeMillis() - (colors.length - i) * 1000L);
            PHOTOS.add(f.getPath());
        }
        // Registers Media under the MediaStore authority so media queries are answered from
        // PHOTOS. This happens even with no colours, which leaves the list empty.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return PHOTOS;
    }

    /** The intent as another screen receives it: its extras copied, as Android does between screens. */
    public static Intent delivered(Intent intent) {
        // Writing and reading back through a Parcel gives the receiver a copy, so a test can't
        // pass by sharing extras objects between screens.
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Rewinds to the start; reading from where the writing ended would find nothing.
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            // Recycled in finally, so the Parcel is returned even when unparcelling throws.
            p.recycle();
        }
    }

    /**
     * Sends a form-encoded POST to the endpoint and returns the parsed JSON reply, failing the
     * test unless resultCode is 10000. kv holds alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException. IOExceptions are rethrown as AssertionErrors, so tests need
     * not declare them.
     */
    public static JSONObject post(String endpoint, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                // Values are URL-encoded as UTF-8 but keys are not: ("userId","7","content","a b")
                // gives "userId=7&content=a+b".
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example:5006/service/app/" + endpoint).openConnection();
            // Enabling output gives the request a body, which makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(buf);
            }
            JSONObject o = JSON.parseObject(buf.toString("UTF-8"));
            // Any other code fails the test, with the endpoint and the whole reply in the message.
            if (o.getIntValue("resultCode") != 10000) {
                throw new AssertionError(endpoint + ": " + o);
            }
            return o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's media store: lists PHOTOS as images. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the system the provider loaded.
            return true;
        }

        /**
         * Ignores the projection, selection and sort order. Every query gets all of PHOTOS in list
         * order, one row each, with ids counting from 1, the file path and "image/jpeg".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE});
            for (int i = 0; i < PHOTOS.size(); i++) {
                c.addRow(new Object[] {i + 1, PHOTOS.get(i), "image/jpeg"});
            }
            return c;
        }

        /** A file handed to the camera is scanned ("scan_file", its path): it keeps its file uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name is answered alike: the returned Bundle holds a file uri built from
            // arg under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining operations change nothing: they return no type, no inserted uri and zero
         * rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
