/*
 * Lets the user put labels on a picture and paint a mosaic over it, then hands the result back to
 * the caller. The picture comes either from the camera (ACTION equal to TAKEPHOTO) or from the
 * FILEPATH extra. A background ImageThread builds the MosaicImageView, and the GetImage handler on
 * the main thread shows a progress dialog and attaches that view. Labels sit in tag_pic in view
 * coordinates; getXy and initTag convert them to and from original-image pixels using
 * imgWidth/imgHeight and viewWidth/viewHeight, which are measured in a global-layout callback.
 * Saving writes the combined mosaic bitmap to filePath, puts tagResult and tagcode into the intent
 * the activity was started with, and finishes.
 */
package com.lanvotia.sameway.activity.plus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.util.FormatTools;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.PictureTagLayout;
import com.lanvotia.sameway.view.PictureTagView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.mosaicimageview.GlobalData;
import com.lanvotia.sameway.view.mosaicimageview.ImageUtil;
import com.lanvotia.sameway.view.mosaicimageview.MosaicImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivity extends BaseActivity {
    public Context context;
    /**
     * Extra keys read in initData: FILEPATH holds the image path, and ACTION equal to TAKEPHOTO
     * selects the camera branch instead.
     */
    public static final String FILEPATH = "filepath";
    public static final String ACTION = "action";
    public static final String REDRAW = "ReDraw";
    /**
     * Broadcast action registered in initData; receiving it dismisses any progress dialog that is
     * showing.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String FROM = "from";
    public static final String TAKEPHOTO = "takephoto";
    /**
     * Holds the PictureTagView children placed by getTagName and initTag; getTagName refuses to
     * add a sixth one.
     */
    private PictureTagLayout tag_pic;
    private LinearLayout tagLayout;// 标签模式
    private LinearLayout drawPhotoLayout;// 涂抹模式
    private LinearLayout layout_tag;
    private Button tag;
    private Button draw;// 马赛克
    public ImageView cancelText;
    private SeekBar seekBar;
    /**
     * 画图
     **/
    private String filePath = "";
    /**
     * Created on the ImageThread and attached to imageContent by GetImage case 1; the seek bar,
     * cancelDrawImage and both save paths dereference it, so they need it to exist.
     */
    private MosaicImageView touchView;
    LinearLayout show;
    public LinearLayout imageContent;
    private ProgressDialog progressDialog = null;// 进度条
    private GetImage handler;
    public boolean isReDraw = false;// 是否重绘状态
    Intent intent = null;
    private TextView titleNext; /**
     * 标签
     **/
    private final int airlineRequestCode = 10,
            hotelRequestCode = 20,
            brandRequestCode = 30,
            placeRequestCode = 40;
    public BroadcastReceiver broadcastReceiver = null;
    /**
     * 图片
     **/
    private Bitmap bitmap;
    private String tagStr = "";
    /**
     * img* are the original picture size in pixels and view* are the size of the tag area on
     * screen; the ratio between them converts label positions both ways.
     */
    private int screenWidth, screenHeight,
            imgWidth, imgHeight,
            layoutWidth, layoutHeight,
            viewWidth, viewHeight;
    private Dialog dialog;
    /**
     * 保存时是否合成马赛克图片
     **/
    private boolean isEditMsk = false;
    /**
     * Main-thread handler used to defer initTag until after the layout callback has stored the
     * view sizes.
     */
    private Handler hand = new Handler();
    /**
     * Comma-separated category codes from "1" to "4"; starts from the tagOneStr extra and grows in
     * onActivityResult.
     */
    private String tagcode = "";// 保存tag类型，用逗号隔开
    private String oldtagcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iamge_edit);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        setTitleText("图片处理");

        titleNext = (TextView) findViewById(R.id.title_next);
        titleNext.setText("完成");
        titleNext.setVisibility(View.GONE);

        layout_tag = (LinearLayout) findViewById(R.id.layout_tag);
        tag_pic = (PictureTagLayout) findViewById(R.id.tag_pic);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        drawPhotoLayout = (LinearLayout) findViewById(R.id.draw_photo_layout);

        // tagButton切换到标签模式
        tag = (Button) findViewById(R.id.tag);
        // 切换到涂抹模式
        draw = (Button) findViewById(R.id.draw);

        show = (LinearLayout) findViewById(R.id.ll_pop);
        imageContent = (LinearLayout) findViewById(R.id.draw_photo_view);
        handler = new GetImage();

        cancelText = (ImageView) findViewById(R.id.draw_photo_cancel);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            int progress = 0;

            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at exactly 100 matches no branch and keeps 100, giving a multiple of
                // 2.0.
                if (progress >= 0 && progress < 33.3) {
                    seekBar.setProgress(0);
                } else if (progress >= 33.3 && progress < 66.6) {
                    seekBar.setProgress(50);
                } else if (progress >= 66.6 && progress < 100) {
                    seekBar.setProgress(100);
                }
                // Multiple is 1.0 plus progress/100, so the range is 1.0 at 0 to 2.0 at 100.
                touchView.setStrokeMultiples(1.0F + (float) (progress / 100.0));
                touchView.removeStrokeView();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress2, boolean fromUser) {
                progress = progress2;
                touchView.setStrokeMultiples(1.0F + (float) (progress2 / 100.0));
            }
        });
        // The back arrow goes through onBackPressed so it behaves like the hardware back key.
        titleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * Save-and-exit confirmation: the positive button makes sure the target file exists, writes
     * the mosaic only if isEditMsk is set, then returns tagResult and tagcode and finishes; the
     * negative button only closes the dialog.
     */
    private void showSaveDialog() {
        CustomDialog.Builder b = new CustomDialog.Builder(this);
        b.setTitle("保存图片");
        b.setMessage("您还没有保存所做的修改，是否保存？");
        b.setPositiveButton("保存并退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                setTitleText("图片处理");

                File f = new File(filePath);
                // GlobalData.tempImagePaht is created first because createNewFile throws
                // IOException when the parent directory is missing.
                if (!f.exists()) {
                    try {
                        if (!new File(GlobalData.tempImagePaht).exists()) {
                            new File(GlobalData.tempImagePaht).mkdirs();
                        }
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (isEditMsk) {
                    try {
                        // combineBitmap merges the two touchView bitmaps; the result and both
                        // sources are recycled after saving because the activity finishes right
                        // after.
                        Bitmap saveBitmap = touchView
                                .combineBitmap(touchView.sourceBitmapCopy,
                                        touchView.sourceBitmap);

                        ImageUtil.saveMyBitmap(f, saveBitmap);
                        if (touchView.sourceBitmapCopy != null) {
                            touchView.sourceBitmapCopy.recycle();
                        }
                        touchView.sourceBitmap.recycle();
                        saveBitmap.recycle();
                        touchView.destroyDrawingCache();

                        tagLayout.setVisibility(View.VISIBLE);
                        drawPhotoLayout.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Tag positions are read from tag_pic at this moment, already converted to
                // original-image pixels by getXy.
                intent.putExtra("tagResult", getXy(tag_pic));
                intent.putExtra("tagcode", tagcode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * Reads the extras, registers the broadcast receiver, starts either the camera or the
     * background load, and then measures the screen and the picture for tag placement.
     */
    @SuppressLint("NewApi")
    private void initData() {
        context = this;
        intent = getIntent();
        // 有些编辑时是带有标签的
        tagStr = intent.hasExtra("tagstr") ? intent.getStringExtra("tagstr")
                : "";
        tagcode = intent.hasExtra("tagOneStr") ? intent
                .getStringExtra("tagOneStr") : "";
        // Keeps the tag codes the activity was opened with, before onActivityResult adds to
        // tagcode.
        oldtagcode = tagcode;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(
                ImageEditActivity.ACTION_INIT));
        // An absent or empty action falls through to the FILEPATH branch.
        String action = intent.getExtras().getString(ACTION, "");
        if (!TextUtils.isEmpty(action) && action.equals(TAKEPHOTO)) {
            // 拍照
            if (!Utils.getInstance().hasCameraPermission(context)) {
                Utils.getInstance().showCameraPersimission(context);
                return;
            }

            // The camera writes its full-size photo to GlobalData.CameraPhoto; onActivityResult
            // handles it under request code 1.
            Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 创建照片文件夹
            File f = new File(GlobalData.CameraFile);
            if (!f.exists()) {
                f.mkdirs();
            }
            // 调用照相
            takephoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    GlobalData.CameraPhoto)));
            startActivityForResult(takephoto, 1);
        } else {
            // 其它地方过来的数据，直接进行画图操作
            filePath = intent.getExtras().getString(FILEPATH);
            // filePath is set before the thread starts because ImageThread reads it; meanwhile the
            // main thread decodes the same file for the tag background.
            if (!TextUtils.isEmpty(filePath)) {
                ImageThread thread = new ImageThread();
                thread.start();
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        }

        // Screen size in pixels; screenWidth becomes the width of tag_pic below.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // With no bitmap there is nothing to size, so the layout listener is skipped and the size
        // fields keep their defaults.
        if (bitmap == null) {
            return;
        }
        imgWidth = bitmap.getWidth();
        imgHeight = bitmap.getHeight();

        /**
         * 此处监听需要在当前页面显示后出来
         */
        ViewTreeObserver vto2 = layout_tag.getViewTreeObserver();
        // layout_tag has no size until its first layout pass, so measuring waits for this
        // callback, which removes itself so it runs only once.
        vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                layout_tag.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
                viewWidth = layout_tag.getWidth();
                layoutHeight = layout_tag.getHeight();
                // Height that keeps the picture's aspect ratio at full screen width, capped by the
                // available height: screen 1080, image 2000x1500 gives 1080*1500/2000 = 810; if
                // layoutHeight is 700, viewHeight becomes 700.
                viewHeight = screenWidth * imgHeight / imgWidth;
                viewHeight = viewHeight >= layoutHeight ? layoutHeight
                        : viewHeight; // 首先给viewHeight

                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        screenWidth, viewHeight);
                tag_pic.setLayoutParams(linearParams); // 修改tag_pic在布局中的宽高
                tag_pic.setBackground(FormatTools.getInstance()
                        .bitmap2Drawable(bitmap));
                // initTag is queued so it runs after this callback, once viewWidth and viewHeight
                // have been stored.
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        initTag(tagStr);
                    }
                });
            }
        });
    }

    /**
     * Wires the mode switches: tag opens the category dialog, draw enters mosaic mode, titleCancel
     * leaves it and discards strokes, and titleNext saves and exits.
     */
    private void initEvent() {
        tag.setOnClickListener(new OnClickListener() {// 标签
                    @Override
                    public void onClick(View arg0) {
                        showDialog();
                    }
                });
        titleNext.setOnClickListener(new OnClickListener() {// 完成

                    @Override
                    public void onClick(View v) {
                        // Unlike showSaveDialog, this path always combines and writes the mosaic
                        // bitmap, whatever isEditMsk holds.
                        CustomDialog.Builder b = new CustomDialog.Builder(
                                ImageEditActivity.this);
                        b.setTitle("提示");
                        b.setMessage("保存并退出？");
                        b.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        File f = new File(filePath);
                                        // Same directory-then-file creation as in showSaveDialog,
                                        // so saveMyBitmap gets an existing file.
                                        if (!f.exists()) {
                                            try {
                                                if (!new File(
                                                        GlobalData.tempImagePaht)
                                                        .exists()) {
                                                    new File(
                                                            GlobalData.tempImagePaht)
                                                            .mkdirs();
                                                }
                                                f.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        try {
                                            Bitmap saveBitmap = touchView
                                                    .combineBitmap(
                                                            touchView.sourceBitmapCopy,
                                                            touchView.sourceBitmap);

                                            ImageUtil.saveMyBitmap(f,
                                                    saveBitmap);
                                            if (touchView.sourceBitmapCopy != null) {
                                                touchView.sourceBitmapCopy
                                                        .recycle();
                                            }
                                            touchView.sourceBitmap.recycle();
                                            saveBitmap.recycle();
                                            touchView.destroyDrawingCache();

                                            tagLayout
                                                    .setVisibility(View.VISIBLE);
                                            drawPhotoLayout
                                                    .setVisibility(View.GONE);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // Result data goes into the intent the activity was
                                        // started with, so the caller gets back any extras it
                                        // sent, plus these two.
                                        intent.putExtra("tagResult",
                                                getXy(tag_pic));
                                        intent.putExtra("tagcode", tagcode);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                        b.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        b.create().show();
                    }
                });
        // Mosaic mode hides the tag panel and back arrow and shows cancel and done, which are the
        // only ways out of this mode.
        draw.setOnClickListener(new OnClickListener() {// 涂抹
                    @Override
                    public void onClick(View v) {
                        setTitleText("马赛克");

                        tagLayout.setVisibility(View.GONE);
                        drawPhotoLayout.setVisibility(View.VISIBLE);

                        titleCancel.setVisibility(View.VISIBLE);
                        titleNext.setVisibility(View.VISIBLE);
                        titleBack.setVisibility(View.GONE);
                    }
                });
        // Returns to tag mode and reloads the image through cancelDrawImage, so strokes made in
        // mosaic mode are dropped.
        titleCancel.setOnClickListener(new OnClickListener() { // 左上角的取消

            @Override
            public void onClick(View v) {
                titleCancel.setVisibility(View.GONE);
                titleBack.setVisibility(View.VISIBLE);
                titleNext.setVisibility(View.GONE);

                tagLayout.setVisibility(View.VISIBLE);
                drawPhotoLayout.setVisibility(View.GONE);
                cancelDrawImage();
                setTitleText("图片处理");
            }
        });
        // Reverts the strokes but stays in mosaic mode.
        cancelText.setOnClickListener(new OnClickListener() {// 取消按钮
                    @Override
                    public void onClick(View v) {
                        cancelDrawImage();
                    }
                });
    }

    /**
     * 异步线程
     */
    private class ImageThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);

            WindowManager manager = getWindowManager();
            // Screen size in pixels is passed to the MosaicImageView constructor, as it is in
            // cancelDrawImage.
            int ww = manager.getDefaultDisplay().getWidth();
            int hh = manager.getDefaultDisplay().getHeight();
            touchView = new MosaicImageView(ImageEditActivity.this, null,
                    filePath, ww, hh);

            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = touchView;
            handler.sendMessage(msg1);
        }
    }

    @SuppressLint("HandlerLeak")
    private class GetImage extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog
                            .show(ImageEditActivity.this,
                                    context.getString(R.string.drawPhoto_actionName),
                                    context.getString(R.string.drawPhoto_actioning));
                    break;
                case 1:
                    // Removes the view touchView refers to, if imageContent holds it, before
                    // attaching the one carried in msg.obj.
                    if (touchView != null) {
                        imageContent.removeView(touchView);
                    }
                    touchView = (MosaicImageView) msg.obj;
                    // Drawing cache is dropped before the view is added to imageContent.
                    touchView.destroyDrawingCache();
                    imageContent.addView(touchView);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2:
                    filePath = (String) msg.obj;
                    ImageThread thread = new ImageThread();
                    thread.start();
                    break;
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 根据标签的内容显示到语句中
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public String getXy(PictureTagLayout pic) {
        // 格式：id#name*x#y,id#name*x#y
        String tagResult = "";
        for (int i = 0; i < pic.getChildCount(); i++) {
            PictureTagView view = (PictureTagView) pic.getChildAt(i);
            // getX and getY include any translation, so dragged labels report their current place.
            int x = (int) view.getX(), y = (int) view.getY();
            int t_w_k = x, t_h_k = y;
            // 换算为原图中的坐标
            int t_w_i = imgWidth * t_w_k / viewWidth;
            int t_h_i = imgHeight * t_h_k / viewHeight;
            tagResult += view.tvPictureTagLabel.getTag() + "#"
                    + view.tvPictureTagLabel.getText() + "*" + t_w_i + "#"
                    + t_h_i + ",";
        }
        // Drops the trailing comma left by the loop; skipped when there are no tags, so substring
        // never gets -1.
        if (tagResult.length() > 0) {
            tagResult = tagResult.substring(0, tagResult.length() - 1);
        }
        LogUtil.i("sameway", "tagResult=" + tagResult);
        return tagResult;
    }

    /**
     * The category dialog is built once and reused; each of the four entries opens LabelActivity
     * with its name, a tagcode from "1" to "4" and its own request code, then closes the dialog.
     */
    public void showDialog() {
        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
        } else {
            dialog = new Dialog(this, R.style.Theme_CustomDialog);
            dialog.setCancelable(true);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_dialog_tag, null);

            TextView airline = (TextView) view.findViewById(R.id.tag_airline);
            TextView hotel = (TextView) view.findViewById(R.id.tag_hotel);
            TextView shishang = (TextView) view.findViewById(R.id.tag_shishang);
            TextView address = (TextView) view.findViewById(R.id.tag_address);

            airline.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {// 航空标签
                    Intent intent = new Intent(getApplicationContext(),
                            LabelActivity.class);
                    intent.putExtra("name", "航空标签");
                    intent.putExtra("tagcode", "1");
                    startActivityForResult(intent, airlineRequestCode);
                    dialog.dismiss();
                }
            });
            hotel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            LabelActivity.class);
                    intent.putExtra("name", "酒店标签");
                    intent.putExtra("tagcode", "2");
                    startActivityForResult(intent, hotelRequestCode);
                    dialog.dismiss();
                }
            });
            shishang.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            LabelActivity.class);
                    intent.putExtra("name", "品牌标签");
                    intent.putExtra("tagcode", "3");
                    startActivityForResult(intent, brandRequestCode);
                    dialog.dismiss();
                }
            });
            address.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(),
                            LabelActivity.class);
                    intent.putExtra("name", "地点标签");
                    intent.putExtra("tagcode", "4");
                    startActivityForResult(intent, placeRequestCode);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // 调用系统相机
            try {
                // 获取可显示的照片大小
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
                newOpts.inInputShareable = true;
                newOpts.inPurgeable = true;
                newOpts.inJustDecodeBounds = false;
                // Sample size 2 halves both sides, so a 4000x3000 photo decodes as 2000x1500, a
                // quarter of the pixels, stored as RGB_565.
                newOpts.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(
                        GlobalData.CameraPhoto, newOpts);
                // 保存
                String ddr = GlobalData.tempImagePaht;
                File ddrfile = new File(ddr);
                if (!ddrfile.exists()) {
                    ddrfile.mkdirs();
                }
                // The millisecond timestamp gives each capture its own file name in
                // GlobalData.tempImagePaht.
                String fileName = GlobalData.tempImagePaht + "/"
                        + System.currentTimeMillis() + ".jpg";
                File file = new File(fileName);
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                // Orientation falls back to 0 when the photo has no EXIF orientation tag; the
                // bitmap is rotated to match before it is saved as JPEG quality 80.
                ExifInterface exif = new ExifInterface(GlobalData.CameraPhoto);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, 0);
                bitmap = ImageUtil.getTotateBitmap(bitmap, orientation);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                bitmap.recycle();
                System.gc();
                // The new copy becomes filePath, so later saves write to it and not to the camera
                // file.
                filePath = fileName;
                intent.putExtra(ACTION, filePath);
                if (filePath != null && !filePath.equals("")) {
                    ImageThread thread = new ImageThread();
                    thread.start();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
        LogUtil.i("sameway", " ImageEdit=Tagname:" + requestCode);
        // Adds the code once: "" becomes "1", a later hotel tag makes "1,2", and another airline
        // tag leaves it unchanged. Because codes are single digits, contains matches only the
        // exact code.
        if (requestCode == airlineRequestCode && data != null) {// 航空
            String result = data.getStringExtra("Tagname");
            String Tagid = data.getStringExtra("Tagid");
            String code = "1";
            if (tagcode.equals("")) {
                tagcode = code;
            } else if (!tagcode.equals("") && !tagcode.contains(code)) {
                tagcode = tagcode + "," + code;
            }
            getTagName(result, Tagid);
            LogUtil.i("sameway", " ImageEdit=result:" + result);
        }

        if (requestCode == hotelRequestCode && data != null) {// 酒店
            String result = data.getStringExtra("Tagname");
            String Tagid = data.getStringExtra("Tagid");
            String code = "2";
            if (tagcode.equals("")) {
                tagcode = code;
            } else if (!tagcode.equals("") && !tagcode.contains(code)) {
                tagcode = tagcode + "," + code;
            }
            getTagName(result, Tagid);
        }

        if (requestCode == brandRequestCode && data != null) {// 品牌
            String result = data.getStringExtra("Tagname");
            String Tagid = data.getStringExtra("Tagid");
            String code = "3";
            if (tagcode.equals("")) {
                tagcode = code;
            } else if (!tagcode.equals("") && !tagcode.contains(code)) {
                tagcode = tagcode + "," + code;
            }
            getTagName(result, Tagid);
        }

        if (requestCode == placeRequestCode && data != null) {// 地点
            String result = data.getStringExtra("Tagname");
            String Tagid = data.getStringExtra("Tagid");
            String code = "4";
            if (tagcode.equals("")) {
                tagcode = code;
            } else if (!tagcode.equals("") && !tagcode.contains(code)) {
                tagcode = tagcode + "," + code;
            }
            getTagName(result, Tagid);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 撤销图片操作
     */
    @SuppressLint("HandlerLeak")
    public void cancelDrawImage() {
        touchView.destroyDrawingCache();
        WindowManager manager = this.getWindowManager();
        int ww = manager.getDefaultDisplay().getWidth();
        int hh = manager.getDefaultDisplay().getHeight();
        touchView.revocation(filePath, ww, hh);
        if (imageContent.getChildCount() == 0) {
            imageContent.addView(touchView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 添加标签
     *
     * @param name
     */
    public void getTagName(String name, String id) {
        if (tag_pic.getChildCount() >= 5) {
            Toast.makeText(getApplicationContext(), "最多只能添加5个标签",
                    Toast.LENGTH_SHORT).show();
        } else {
            int ix = imgWidth / 4 + (tag_pic.getChildCount() * imgWidth / 10);
            int iy = imgHeight / 4 + (tag_pic.getChildCount() * imgWidth / 10);

            int x = viewWidth * ix / imgWidth;
            int y = viewHeight * iy / imgHeight;
            tag_pic.addItem(x, y, name, id);
        }
    }

    /**
     * Parses the getXy format back and scales image pixels to view pixels, so getXy and initTag
     * round-trip a tag. Entries whose split counts are not 2, such as names containing '#', '*' or
     * ',', are skipped; a non-numeric coordinate makes parseFloat throw.
     */
    private void initTag(String mTag) {
        // 格式：id#name*x#y,id#name*x#y
        if (!TextUtils.isEmpty(mTag)) {
            String[] tagMore = mTag.split(",");
            for (int i = 0; i < tagMore.length; i++) {
                String[] tagInfo = tagMore[i].split("\\*");
                if (tagInfo.length == 2) {
                    String[] idName = tagInfo[0].split("#");
                    String[] xy = tagInfo[1].split("#");
                    // 原图中的坐标
                    if (xy.length == 2 && idName.length == 2) {
                        // 需要转换，进行适配显示
                        int ix = (int) (viewWidth * Float.parseFloat(xy[0]) / imgWidth);
                        int iy = (int) (viewHeight * Float.parseFloat(xy[1]) / imgHeight);
                        // Argument order matches getTagName: name from idName[1] and id from
                        // idName[0], the same order getXy writes them in.
                        tag_pic.addItem(ix, iy, idName[1], idName[0]);
                    }
                }
            }
        }
    }
}
