/*
 * Lets the user pick one or more JPEG/PNG images from device storage, or take a new photo, and
 * returns the chosen file paths to the calling screen. A background thread queries the media
 * store, groups pictures by parent directory into folder entries, and adds an aggregate "all
 * images" folder at the front. It then posts that aggregate folder to a main-thread Handler, which
 * builds the folder popup and fills the grid. The grid adapter, the folder popup callback, the
 * preview screen's result and an EventBus delete event all update the shared selection list
 * `mSelectedImage`. Finishing with result code 1000 hands that list back under the "paths" extra.
 */
package com.lanvotia.sameway.activity.plus.choosephoto;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.util.ImageFloder;
import com.lanvotia.sameway.activity.plus.choosephoto.util.PhotoBrowserActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The screen also acts as the folder popup's selection listener. Choosing a folder in the popup
 * calls back into `selected`, which rebuilds the grid for that folder.
 */
public class ChoosePhotoActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected {
    /**
     * Intent extra key for simple mode. When it is true and the maximum count is 1, tapping a
     * picture returns it at once instead of opening the preview screen.
     */
    public final static String IS_SIMPLE_CHOOSE = "IS_SIMPLE_CHOOSE";
    /**
     * Intent extra key for the selection cap. If the extra is absent, `onCreate` keeps the default
     * of 6.
     */
    public static final String MAX_IMG_COUNT = "maxcount";
    /**
     * Result code that, for a preview request, replaces the selection and refreshes the buttons
     * but keeps this screen open. `RESULT_OK` from the preview finishes this screen instead.
     */
    public static final int RESULT_CODE_BACK = 999999;
    /**
     * Request code for `PhotoBrowserActivity`. The camera uses request code 1.
     */
    private final int BROWSER_IMAGE = 100;
    /**
     * Directory whose bare file names fill the grid in single-folder mode. The scan sets it to the
     * folder with the most pictures, and it stays null when no scanned folder held any file, which
     * `data2View` treats as "nothing found".
     */
    private File mImgDir;
    /**
     * Grid data. Index 0 is always an empty string that stands for the camera tile. The other
     * entries are bare file names or absolute paths, depending on `isCompleteName`.
     */
    private ArrayList<String> mImgs = new ArrayList<>();

    private GridView mGirdView;
    private MyAdapter mAdapter;
    /**
     * Set of parent directories already scanned, filled by the background thread. Returning a
     * result from the OK button, camera or single-pick path requires it to be non-empty.
     */
    private HashSet<String> mDirPaths = new HashSet<>();

    private RelativeLayout mBottomLy;

    private TextView mChooseDir, mImageCount;
    private Context context;

    /**
     * Sum of matching files across all scanned directories, accumulated on the scanning thread.
     */
    int totalCount = 0;

    /**
     * Largest per-directory picture count seen during the scan. It is used to choose the initial
     * `mImgDir`.
     */
    private int mPicsSize;
    /**
     * Folder entries shown in the popup. After the scan, index 0 holds the aggregate folder and
     * the real directories follow in cursor order.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<>();

    private int mScreenHeight;

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    /**
     * Folder currently shown. It is passed to the popup so the popup can mark it.
     */
    private ImageFloder curFloder;
    private TextView ok;
    /**
     * Upper bound on `mSelectedImage` size, enforced when a select button is tapped.
     */
    private int maxCount = 6;

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages from the scanning
     * thread run here on the UI thread. The popup is built only at this point because
     * `mImageFloders` is complete by then. `what` 0 fills the grid for the first time, and `what`
     * 1 behaves like a popup selection.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SimpleHUD.dismiss();
            initListDirPopupWindw();
            if (msg.what == 0) {
                data2View((ImageFloder) msg.obj);
            } else if (msg.what == 1) {
                selected((ImageFloder) msg.obj);
            }
        }
    };

    /**
     * Fills the grid for a folder on first load. It mirrors `selected` but does not dismiss the
     * popup or touch the OK button's state.
     */
    private void data2View(ImageFloder floder) {
        // `mImgDir` is only assigned when a directory's count exceeds the running maximum, which
        // starts at 0. So null here means no scanned directory contained a .jpg, .png or .jpeg
        // file.
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "啊哦，一张图片都没扫描到~",
                    Toast.LENGTH_SHORT).show();
        } else {
            curFloder = floder;
            // Aggregate folder: its directory list is flattened into one list of files from every
            // scanned directory.
            if (floder.getName().equals("所有图片")) {
                mImgs.clear();
                // This flag must be set before `compareWithTimeAll` and `removeNotImg` run,
                // because both use it to decide between absolute paths and bare names.
                isCompleteName = true;
                ArrayList<File> files = new ArrayList<File>();
                for (int i = 0; i < floder.getDirList().size(); i++) {
                    mImgDir = new File(floder.getDirList().get(i));
                    // Each loop pass reassigns `mImgDir`, so after the loop it points at the last
                    // directory in the list. The adapter then captures that directory, but
                    // absolute paths make it unused in aggregate mode.
                    File[] fileArr = mImgDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");

                        }
                    });
                    for (int j = 0; j < fileArr.length; j++) {
                        files.add(fileArr[j]);
                    }
                }
                ArrayList<String> list = compareWithTimeAll(files);
                // No base directory is needed because `isCompleteName` is true, so each entry is
                // opened as an absolute path.
                removeNotImg(null, list);
                mImgs.addAll(list);
            } else {
                // Single-folder mode: entries are bare file names that are joined to `mImgDir`
                // when displayed or selected.
                isCompleteName = false;
                mImgDir = new File(floder.getDir());
                mImgs.clear();
                mImgs.addAll(compareWithTime(mImgDir));
                removeNotImg(mImgDir.getPath(), mImgs);
            }

            // The empty first entry becomes the camera tile at grid position 0. Every later
            // position is therefore offset by one from the image list.
            mImgs.add(0, "");
            // A fresh adapter is needed because `MyAdapter` reads `mImgDir` once, when it is
            // constructed.
            mAdapter = new MyAdapter();
            mGirdView.setAdapter(mAdapter);
            mChooseDir.setText(curFloder.getName());
        }
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // The popup takes 70% of the screen height; for example, 1920 px gives (int)(1920 * 0.7) =
        // 1344 px. It shares the `mImageFloders` list built by the scan.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_dir, null));

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Undoes the 0.3 window dimming applied when the popup was opened from the
                        // folder label.
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    private int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosephoto);
        // The width is kept for sizing the three square grid cells in `ViewHolder`.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras fall back to their defaults (6 and false) when missing or when there is
            // no intent.
            maxCount = intent.hasExtra(MAX_IMG_COUNT) ? intent
                    .getIntExtra(MAX_IMG_COUNT, 6) : 6;
            simpleChoose = intent.hasExtra(IS_SIMPLE_CHOOSE) ? intent
                    .getBooleanExtra(IS_SIMPLE_CHOOSE, false) : false;
        }
        // Views must exist before `getImages` posts back to the handler and before `initEvent`
        // attaches listeners. `context` is assigned first because the loading HUD uses it.
        initView();
        getImages();
        initEvent();
        // Registers for `SFCarDeleteEvent`. The matching unregister is in `onDestroy`.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDirPaths = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
     */
    private void getImages() {

        // Without mounted external storage, no scan starts. No handler message is then sent, so
        // the popup and grid stay empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        } else {
            SimpleHUD.showLoadingMessage(context, "正在加载...", false);
        }

        // A final local alias is taken so the anonymous thread can add to the same set the rest of
        // the screen later checks.
        final HashSet<String> dirPaths = mDirPaths;
        new Thread(new Runnable() {
            @Override
            public void run() {

                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Images under the app's own directory are left out of every folder.
                    if (path.contains(FileAccessUtils.APP_DIR)) continue;

                    // 拿到第一张图片的路径
                    if (firstImage == null)
                        firstImage = path;

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path without a parent directory cannot be grouped, so it is skipped.
                    if (parentFile == null) continue;

                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
                    if (dirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        dirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // The folder's count comes from the files actually on disk with a matching
                    // extension, not from the number of media-store rows.
                    File[] filelist = parentFile.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    // `File.listFiles` returns null when the path is not a readable directory.
                    // Such a folder has already been added to `dirPaths` but is left out of the
                    // folder list.
                    if (filelist == null) continue;
                    int picSize = filelist.length;
                    totalCount += picSize;

                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // The comparison is strictly greater, so ties keep the earlier folder. With
                    // counts 12, 30 and 30, the second directory becomes `mImgDir`.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }
                mCursor.close();
                // Builds the aggregate folder. Its cover is the first real folder's cover, or null
                // when no folders were found.
                ImageFloder floderAll = new ImageFloder();
                floderAll.setDir("所有图片");
                floderAll.setFirstImagePath(mImageFloders.isEmpty() ? null
                        : mImageFloders.get(0).getFirstImagePath());
                ArrayList<String> list = new ArrayList<>();
                int count = 0;
                // The aggregate count re-lists each directory through `getDirImgCount`. That drops
                // system-like paths and zero-length files, so it can be lower than `totalCount`.
                // For example, folders of 10 and 5 files with one empty file give 14.
                for (int i = 0; i < mImageFloders.size(); i++) {
                    list.add(mImageFloders.get(i).getDir());
                    count += getDirImgCount(new File(mImageFloders.get(i)
                            .getDir()));
                }
                floderAll.setDirList(list);
                floderAll.setCount(count);
                // The aggregate folder goes to index 0, so the camera code treats index 1 as the
                // first real folder.
                mImageFloders.add(0, floderAll);
                // Finds the aggregate entry by name and posts it as message 0. The handler then
                // dismisses the HUD, builds the popup and fills the grid on the UI thread.
                for (int i = 0; i < mImageFloders.size(); i++) {
                    ImageFloder floder = mImageFloders.get(i);
                    if (floder.getName().contains("所有图片")) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = floder;
                        mHandler.sendMessage(msg);
                        break;
                    }
                }
            }
        }).start();

    }

    /**
     * 初始化View
     */
    private void initView() {
        ok = (TextView) findViewById(R.id.title_ok);
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
        titleBack = (ImageButton) findViewById(R.id.title_back);
        mImageCount.setText("预览");
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        // At creation the selection is empty, so this shows the plain label and the grey preview
        // color. The count form appears once something is selected.
        ok.setText(mSelectedImage.size() > 0 ? "确定("
                + mSelectedImage.size() + "/"
                + maxCount + ")"
                : "确定");
        mImageCount.setTextColor(Color
                .parseColor(mSelectedImage.size() > 0 ? "#1e88e5"
                        : "#bebebe"));
    }

    /**
     * 移除不是图片的文件
     */
    private void removeNotImg(String fileDir, ArrayList<String> listdata) {
        // Removes, in place, every entry without an image extension and every image whose length
        // is 0 (`File.length` is 0 for a missing file). In aggregate mode entries are opened as
        // absolute paths; otherwise they are resolved against `fileDir`.
        for (int i = 0; i < listdata.size(); i++) {
            String path = listdata.get(i);
            boolean b = path.endsWith(".jpg") || path.endsWith(".png")
                    || path.endsWith(".jpeg");
            if (b) {
                File file = null;
                if (isCompleteName) {
                    file = new File(path);
                } else {
                    file = new File(fileDir, path);
                }
                if (file.length() <= 0) {
                    listdata.remove(path);
                    // After a removal the following entries shift left, so the index is stepped
                    // back to check the entry that moved into this slot.
                    i--;
                }
            } else {
                listdata.remove(path);
                i--;
            }
        }
        System.gc();
    }

    /**
     * Counts a directory's images using the same filtering as the grid: extension, system-like
     * path and non-empty file.
     */
    private int getDirImgCount(File dir) {
        ArrayList<String> list = compareWithTime(dir);
        removeNotImg(dir.getPath(), list);
        return list.size();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Leaving through the title bar discards the selection and sets no result.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedImage.clear();
                finish();
            }
        });

        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after the scan's handler message has arrived, so taps
                // before then do nothing.
                if (mListImageDirPopupWindow == null) return;
                mListImageDirPopupWindow.setCurFloder(curFloder);
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the selection with result code 1000. The caller reads the list from
                // "paths".
                if (mDirPaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("code", mSelectedImage != null ? 100 : 101);
                    intent.putStringArrayListExtra("paths", mSelectedImage);
                    setResult(1000, intent);
                    finish();
                }
            }
        });

        // The preview button opens the browser on the selected images only, starting at the first
        // one.
        mImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.size() > 0) {
                    Intent intent = new Intent(ChoosePhotoActivity.this,
                            PhotoBrowserActivity.class);
                    intent.putExtra("paths", mSelectedImage);
                    intent.putExtra("selectPaths", mSelectedImage);
                    intent.putExtra("position", 0);
                    intent.putExtra("maxcount", maxCount);
                    startActivityForResult(intent, BROWSER_IMAGE);
                }
            }
        });
        // With nothing selected, the OK button is disabled and greyed; otherwise it is enabled and
        // blue. The same styling is repeated after every selection change.
        if (mSelectedImage.size() <= 0) {
            ok.setClickable(false);
            ok.setTextColor(Color.WHITE);
            ok.setBackgroundResource(R.drawable.corner_button_gray3);
            mImageCount.setTextColor(Color.parseColor("#bebebe"));
        } else {
            ok.setClickable(true);
            ok.setBackgroundResource(R.drawable.corner_button_blue3);
            ok.setTextColor(Color.WHITE);
            mImageCount.setTextColor(Color.parseColor("#1e88e5"));
        }
    }

    /**
     * When true, `mImgs` holds absolute paths (aggregate folder); when false, it holds bare names
     * inside `mImgDir`. The sorters, the filter, the adapter and the preview launch all read this
     * flag.
     */
    private boolean isCompleteName = false;

    /**
     * Changes the caller's list in place, dropping any file whose path contains "sys", "Sys",
     * "system" or "System". It then returns names or absolute paths, newest first, following
     * `isCompleteName`.
     */
    private ArrayList<String> compareWithTimeAll(final ArrayList<File> fileList) {
        ArrayList<String> pathList = new ArrayList<String>();
        // Iterating from the end lets entries be removed without skipping the one that slides into
        // a freed slot.
        for (int i = fileList.size() - 1; i >= 0; i--) {
            if (fileList.get(i).getPath()
                    .contains("system")
                    || fileList.get(i).getPath()
                    .contains("sys")
                    || fileList.get(i).getPath()
                    .contains("System")
                    || fileList.get(i).getPath()
                    .contains("Sys")) {
                fileList.remove(i);// 移除无用文件
            }
        }
        try {
            // Sorts by descending modification time. Any exception from sorting is swallowed, and
            // the list keeps whatever order it has at that point.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
        }
        for (int i = 0; i < fileList.size(); i++) {
            if (!isCompleteName) {
                pathList.add(fileList.get(i).getName());
            } else {
                pathList.add(fileList.get(i).getAbsolutePath());
            }

        }
        return pathList;
    }

    /**
     * 文件按时间排序
     */
    private ArrayList<String> compareWithTime(File fileDir) {
        ArrayList<String> pathList = new ArrayList<String>();
        ArrayList<File> files = new ArrayList<File>();
        File[] imgfile = fileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                if (name.endsWith(".jpg") || name.endsWith(".png")
                        || name.endsWith(".jpeg"))
                    return true;
                return false;
            }
        });
        for (int i = 0; i < imgfile.length; i++) {
            if (!imgfile[i].getPath().contains("system")
                    && !imgfile[i].getPath().contains("sys")
                    && !imgfile[i].getPath().contains("System")
                    && !imgfile[i].getPath().contains("Sys")) {
                files.add(imgfile[i]);
            }
        }
        try {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
        }
        for (int i = 0; i < files.size(); i++) {
            if (!isCompleteName) {
                pathList.add(files.get(i).getName());
            } else {
                pathList.add(files.get(i).getAbsolutePath());
            }

        }
        return pathList;
    }

    /**
     * Title-bar back button, found in `initView` and wired in `initEvent`.
     */
    private ImageButton titleBack;

    /**
     * GridView的适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * The directory is captured once, which is why `data2View` and `selected` create a new
         * adapter after changing `mImgDir`.
         */
        private String mDirPath = mImgDir.getAbsolutePath();

        @Override
        public int getCount() {
            return mImgs.size();
        }

        @Override
        public Object getItem(int position) {
            return mImgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Standard view recycling: the holder is created once per inflated cell and reused
            // through the view's tag.
            if (convertView == null) {
                convertView = View.inflate(ChoosePhotoActivity.this,
                        R.layout.grid_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled cells may still carry a selected cell's dark overlay. The overlay is
            // cleared here and reapplied at the end only if this item is selected.
            holder.imageIV.setColorFilter(null);
            final String item = mImgs.get(position);
            // Position 0 is the camera tile. It shows a fixed drawable and no select button.
            if (position == 0) {
                ImageLoader.getInstance().displayImage("drawable://2130837681", holder.imageIV);
                holder.selectIB.setImageDrawable(null);
            } else {
                // The error drawable is shown until the loader replaces it, so a recycled cell
                // does not briefly show the previous image.
                holder.imageIV.setImageResource(R.drawable.ic_error);
                if (!simpleChoose)
                    holder.selectIB.setImageResource(R.drawable.icon_unselect_pre);
                else
                    holder.selectIB.setImageDrawable(null);
                ImageLoader.getInstance().displayImage(
                        "file://"
                                + ((isCompleteName) ? item
                                : ((item.contains("/") ? item
                                : (mDirPath + "/" + item)))),
                        holder.imageIV);
            }

            holder.imageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // Without camera permission, this only shows the permission prompt.
                        if (!Utils.getInstance().hasCameraPermission(context)) {
                            Utils.getInstance().showCameraPersimission(context);
                        } else {
                            Intent openCameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            String dir = "";
                            // The photo is saved into the first real folder (index 1, after the
                            // aggregate folder) unless its path looks like a system path;
                            // otherwise it goes to the app's image path.
                            if (mImageFloders.size() > 1
                                    && !mImageFloders.get(1).getDir()
                                    .contains("system")
                                    && !mImageFloders.get(1).getDir()
                                    .contains("System")
                                    && !mImageFloders.get(1).getDir().contains("sys")
                                    && !mImageFloders.get(1).getDir().contains("Sys")) {
                                dir = mImageFloders.get(1).getDir();
                            } else {
                                dir = FileAccessUtils.getImagePath();
                            }
                            // The file name is the current time in milliseconds plus ".jpg". The
                            // file is kept in the `file` field so `onActivityResult` can return
                            // its path.
                            file = new File(dir, System.currentTimeMillis()
                                    + ".jpg");
                            // Any file with the same name is replaced with a new empty file. Its
                            // URI is passed as `EXTRA_OUTPUT` so the camera writes there.
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Uri imageUri = Uri.fromFile(file);
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageUri);
                            startActivityForResult(openCameraIntent, 1);
                        }
                    } else {
                        // Simple single-pick mode: the tapped image is added and returned straight
                        // away with result code 1000, without a preview.
                        if ((maxCount == 1) && simpleChoose) {
                            String path;
                            if (isCompleteName) {
                                path = item;
                            } else {
                                path = item.contains("/") ? item
                                        : (mDirPath + "/" + item);
                            }
                            mSelectedImage.add(path);
                            if (mDirPaths.size() > 0) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("code", mSelectedImage != null ? 100
                                        : 101);
                                intent.putStringArrayListExtra("paths",
                                        mSelectedImage);
                                setResult(1000, intent);
                                finish();
                            }
                        } else {
                            // In every other case a tap opens the full-screen browser over all
                            // images in the current grid.
                            browserAllImg(position);
                        }
                    }
                }
            });
            // A final copy of the holder is kept so the click listener updates the cell it was
            // bound with.
            final ViewHolder boundHolder = holder;
            holder.selectIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path;
                    if (isCompleteName) {
                        path = item;
                    } else {
                        path = item.contains("/") ? item
                                : (mDirPath + "/" + item);
                    }
                    // Toggles selection by resolved path, so the same file matches whether the
                    // grid shows bare names or absolute paths.
                    if (mSelectedImage.contains(path)) {
                        mSelectedImage.remove(path);
                        boundHolder.selectIB
                                .setImageResource(R.drawable.icon_unselect_pre);
                        boundHolder.imageIV.setColorFilter(null);
                    } else {
                        // The cap blocks new additions only. For example, with `maxCount` 6 and
                        // six already chosen, a seventh tap shows a toast and changes nothing.
                        if (mSelectedImage.size() >= maxCount) {
                            Utils.getInstance()
                                    .showTextToast("最多可以选择" + maxCount + "张图片", context);
                            return;
                        }
                        mSelectedImage.add(path);
                        boundHolder.selectIB
                                .setImageResource(R.drawable.icon_selected_pre);
                        // 0x77 alpha is about 47% black, shading selected cells.
                        boundHolder.imageIV.setColorFilter(Color.parseColor("#77000000"));
                    }
                    // The label reads "n/max", for example "(2/6)" after two picks with the
                    // default cap.
                    ok.setText(mSelectedImage.size() > 0 ? "确定("
                            + mSelectedImage.size() + "/"
                            + maxCount + ")"
                            : "确定");
                    if (mSelectedImage.size() <= 0) {
                        ok.setClickable(false);
                        ok.setTextColor(Color.WHITE);
                        mImageCount.setTextColor(Color.parseColor("#bebebe"));
                        ok.setBackgroundResource(R.drawable.corner_button_gray3);
                    } else {
                        ok.setClickable(true);
                        ok.setTextColor(Color.WHITE);
                        mImageCount.setTextColor(Color.parseColor("#1e88e5"));
                        ok.setBackgroundResource(R.drawable.corner_button_blue3);
                    }
                }
            });
            // Restores the selected icon and overlay for recycled or rebuilt cells whose resolved
            // path is already in the selection.
            String s = isCompleteName ? item : (item.contains("/") ? item : (mDirPath + "/" + item));
            if (mSelectedImage.contains(s)) {
                holder.selectIB.setImageResource(R.drawable.icon_selected_pre);
                holder.imageIV.setColorFilter(Color.parseColor("#77000000"));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageIV;
            ImageButton selectIB;

            public ViewHolder(View convertView) {
                imageIV = (ImageView) convertView
                        .findViewById(R.id.id_item_image);
                selectIB = (ImageButton) convertView
                        .findViewById(R.id.id_item_select);
                // Cells are square thirds of the screen width minus 6 dp. For example, if 6 dp is
                // 18 px on a 1080 px screen, each side is (1080 - 18) / 3 = 354 px.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (screenWidth - Utils.dip2px(ChoosePhotoActivity.this, 6)) / 3,
                        (screenWidth - Utils.dip2px(ChoosePhotoActivity.this, 6)) / 3);
                imageIV.setLayoutParams(lp);
            }
        }

    }

    /**
     * 选择某个文件夹 回调此方法
     */
    @Override
    public void selected(ImageFloder floder) {
        // Rebuilds the grid for the chosen folder, using the same steps as `data2View`, then
        // refreshes the OK button. It is called by the popup and by handler message 1.
        curFloder = floder;
        mListImageDirPopupWindow.dismiss();
        if (floder.getName().equals("所有图片")) {
            mImgs.clear();
            isCompleteName = true;
            ArrayList<File> files = new ArrayList<File>();
            for (int i = 0; i < floder.getDirList().size(); i++) {
                mImgDir = new File(floder.getDirList().get(i));
                File[] fileArr = mImgDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".jpg")
                                || filename.endsWith(".png")
                                || filename.endsWith(".jpeg"))
                            return true;
                        return false;
                    }
                });
                for (int j = 0; j < fileArr.length; j++) {
                    files.add(fileArr[j]);
                }
            }
            ArrayList<String> list = compareWithTimeAll(files);
            removeNotImg(null, list);
            mImgs.addAll(list);
            mImgs.add(0, "");
        } else {
            isCompleteName = false;
            mImgDir = new File(floder.getDir());
            mImgs.clear();
            mImgs.addAll(compareWithTime(mImgDir));
            removeNotImg(mImgDir.getPath(), mImgs);
            mImgs.add(0, "");
        }
        mAdapter = new MyAdapter();
        mGirdView.setAdapter(mAdapter);
        // Unlike the first load, this always shows the count form, even "(0/6)".
        ok.setText("确定(" + mSelectedImage.size() + "/" + maxCount + ")");
        mChooseDir
                .setText(floder.getName().startsWith("/") ? floder.getName()
                        .substring(1) : floder.getName());
        if (mSelectedImage.size() <= 0) {
            ok.setClickable(false);
            ok.setTextColor(Color.WHITE);
            mImageCount.setTextColor(Color.parseColor("#bebebe"));
        } else {
            ok.setClickable(true);
            ok.setTextColor(Color.WHITE);
            mImageCount.setTextColor(Color.parseColor("#1e88e5"));
        }
    }

    /**
     * Sends every real image in the grid to the browser as full paths, together with the current
     * selection and the cap.
     */
    private void browserAllImg(int position) {
        ArrayList<String> allPaths = new ArrayList<>();
        String curDir = mImgDir.getAbsolutePath();
        boolean isCantainsNull = false;
        for (int i = 0; i < mImgs.size(); i++) {
            // The empty camera placeholder is skipped, and its presence is recorded so the start
            // position can be shifted.
            if (!TextUtils.isEmpty(mImgs.get(i))) {
                if (isCompleteName) {
                    allPaths.add(mImgs.get(i));
                } else {
                    // In folder mode, bare names are joined to the current directory so the
                    // browser always receives full paths.
                    allPaths.add(curDir + "/" + mImgs.get(i));
                }
            } else {
                isCantainsNull = true;
            }
        }
        Intent intent = new Intent(ChoosePhotoActivity.this,
                PhotoBrowserActivity.class);
        intent.putExtra("paths", allPaths);
        intent.putExtra("selectPaths", mSelectedImage);
        intent.putExtra("maxcount", maxCount);
        // The camera tile occupies grid position 0. For example, tapping grid position 5 opens
        // image index 4 in `allPaths`.
        intent.putExtra("position", isCantainsNull ? (position - 1) : position);
        startActivityForResult(intent, BROWSER_IMAGE);
    }

    /**
     * EventBus runs `onEventMainThread` handlers on the UI thread. This one removes the selection
     * entry at the index named in the event.
     */
    public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
        // Out-of-range indexes leave the selection unchanged, but the OK button is still
        // refreshed.
        if (mSelectedImage.size() > event.deleteIndex) {
            mSelectedImage.remove(event.deleteIndex);
            mAdapter.notifyDataSetChanged();
        }
        ok.setText("确定(" + mSelectedImage.size() + "/" + maxCount + ")");
        if (mSelectedImage.size() <= 0) {
            ok.setClickable(false);
            ok.setTextColor(Color.parseColor("#FFCCCCCC"));
            mImageCount.setTextColor(Color.parseColor("#bebebe"));
        } else {
            ok.setClickable(true);
            ok.setTextColor(Color.WHITE);
            mImageCount.setTextColor(Color.parseColor("#1e88e5"));
        }
    }

    @Override
    public void onBackPressed() {
        // The base class finishes the screen. The selection is then cleared so no paths are left
        // behind, and no result is set.
        super.onBackPressed();
        this.mSelectedImage.clear();
        finish();
    }

    /**
     * Full paths of the chosen images, in the order they were chosen. This list is sent back to
     * the caller and to the browser.
     */
    public ArrayList<String> mSelectedImage = new ArrayList<>();
    private boolean simpleChoose = false;
    /**
     * Output file for the current camera capture, set before the camera is launched.
     */
    private File file = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    // A successful capture returns only the new photo, replacing any earlier
                    // selection.
                    String photoPath = file.getAbsolutePath();
                    if (mDirPaths.size() > 0){
                        mSelectedImage.clear();
                        mSelectedImage.add(photoPath);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("code", mSelectedImage != null ? 100
                                : 101);
                        intent.putStringArrayListExtra("paths",
                                mSelectedImage);
                        setResult(1000, intent);
                        finish();
                    }
                } else if (requestCode == BROWSER_IMAGE) {
                    if (data != null) {
                        mSelectedImage.clear();
                        // A confirmed preview replaces the selection with the browser's list and
                        // returns it to the caller at once.
                        mSelectedImage.addAll(data.getStringArrayListExtra("paths"));
                        mAdapter.notifyDataSetChanged();
                        ok.setText("确定(" + mSelectedImage.size() + "/" + maxCount + ")");
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("code", mSelectedImage != null ? 100
                                : 101);
                        intent.putStringArrayListExtra("paths",
                                mSelectedImage);
                        setResult(1000, intent);
                        finish();
                    }
                }
                break;
            // A back-out from the preview keeps the browser's edits. The grid and buttons are
            // refreshed, and the screen stays open.
            case RESULT_CODE_BACK:
                if (requestCode == BROWSER_IMAGE) {
                    if (data != null) {
                        mSelectedImage.clear();
                        mSelectedImage.addAll(data.getStringArrayListExtra("paths"));
                        mAdapter.notifyDataSetChanged();
                        ok.setText("确定(" + mSelectedImage.size() + "/" + maxCount + ")");
                        mImageCount
                                .setTextColor(Color
                                        .parseColor(mSelectedImage.size() > 0 ? "#1e88e5"
                                                : "#bebebe"));
                        ok.setClickable(mSelectedImage.size() > 0);
                        ok.setBackgroundResource(mSelectedImage.size() > 0 ? R.drawable.corner_button_blue3
                                : R.drawable.corner_button_gray3);
                    }
                }
                break;
        }
    }

}
