/*
 * Replacement of albumgallery.ui.PhotoWallActivity (not served): the photo picker. It lists the
 * device's images (MediaStore, newest first) in a grid; a tap selects or unselects one, up to 6 in
 * all less the extra "selectedCount" already chosen by the caller. "完成" returns RESULT_OK with
 * the extras "code" = 100 and "paths" (ArrayList<String>, the files picked, in the order picked);
 * back returns RESULT_CANCELED. Layout: res/layout/albumgallery_photo_wall.xml.
 */
package albumgallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import albumgallery.utils.ScreenUtils;

public class PhotoWallActivity extends Activity {

    /** The most photos a caller's grid takes. */
    private static final int MAX_PHOTOS = 6;
    /** The extra "code" of a result with photos. */
    private static final int CODE_PICKED = 100;

    private final List<String> photos = new ArrayList<String>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int limit;
    private int cellSize;
    private TextView title;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.albumgallery_photo_wall);
        limit = Math.max(0, MAX_PHOTOS - getIntent().getIntExtra("selectedCount", 0));
        int width = ScreenUtils.getScreenWidth() > 0 ? ScreenUtils.getScreenWidth()
                : getResources().getDisplayMetrics().widthPixels;
        cellSize = width / 3;

        title = (TextView) findViewById(R.id.albumgallery_title);
        GridView grid = (GridView) findViewById(R.id.albumgallery_grid);
        findViewById(R.id.albumgallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.albumgallery_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("code", CODE_PICKED);
                data.putStringArrayListExtra("paths", new ArrayList<String>(picked));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        loadPhotos();
        if (photos.isEmpty()) {
            grid.setVisibility(View.GONE);
            findViewById(R.id.albumgallery_empty).setVisibility(View.VISIBLE);
        }
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        showCount();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void loadPhotos() {
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c == null) {
            return;
        }
        try {
            int column = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (c.moveToNext()) {
                String path = c.getString(column);
                if (path != null && new java.io.File(path).isFile()) {
                    photos.add(path);
                }
            }
        } finally {
            c.close();
        }
    }

    private void toggle(String path) {
        if (!picked.remove(path)) {
            if (picked.size() >= limit) {
                Toast.makeText(this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        title.setText("已选 " + picked.size() + "/" + limit);
    }

    /** A photo cell: the thumbnail, and a mark with its number in the pick order when picked. */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PhotoWallActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                ImageView image = new ImageView(PhotoWallActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(Color.DKGRAY);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(PhotoWallActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0xff2196f3);
                int size = ScreenUtils.dp2px(24);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
                cell.addView(mark, lp);
            }
            final String path = photos.get(position);
            final ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            int order = picked.indexOf(path);
            mark.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            mark.setText(String.valueOf(order + 1));
            if (!path.equals(image.getTag())) {
                image.setTag(path);
                image.setImageDrawable(null);
                decoder.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap thumb = thumbnail(path, cellSize);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (path.equals(image.getTag())) {
                                    image.setImageBitmap(thumb);
                                }
                            }
                        });
                    }
                });
            }
            return cell;
        }
    }

    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= size && o.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return decode(path, o);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
