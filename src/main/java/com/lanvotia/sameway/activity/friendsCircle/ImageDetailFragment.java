/*
 * Shows one image full screen with zoom and optional overlays, as a page of a pager. The factory
 * methods pack url, tag, send state, type, account, text and route strings into the arguments
 * Bundle, and onCreate reads every one of them back into fields. onCreateView picks the
 * FlightImageView when type is "6" and the plain ImageView otherwise, binds a PhotoViewAttacher to
 * it, and wires taps to close the activity and a long press to saving. onActivityCreated resolves
 * the address and loads it through Universal Image Loader. On success the tag layout is resized to
 * the screen width, and text or route data is drawn on top.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.FlightImageView;
import com.lanvotia.sameway.view.PictureTagView;
import com.lanvotia.sameway.view.widget.PictureTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private FlightImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private RelativeLayout pictureLayout;
    private FrameLayout root;
    private String mTag;
    /**
     * Boxed, so onCreate can store null when there are no arguments; a nonzero value makes the
     * name be read as a local file path.
     */
    private Integer sendState;
    private TextView sign;
    private ImageView image_normal;
    private RelativeLayout layout;
    private int layoutWidth;
    private int layoutHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Bitmap size in pixels, set once the load completes and used to scale the layout height.
     */
    private int imgWidth;
    private int imgHeight;
    private int viewWidth;
    private int viewHeight;
    private TextView imagebrowserHide;
    private String fromPlace;
    private String toPlace;
    private String distance;
    /**
     * Compared with "6" to choose the flight view and block saving, and with "8" to add the text
     * overlay.
     */
    private String type;
    private String systemAccount;
    /**
     * Text handed to PictureTextView; only the six-argument factory sets it.
     */
    private String ext;

    /**
     * Only the url goes into the Bundle, so onCreate reads sendState as 0 (getInt's default) and
     * every other key as null.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * type is stored in a field and in the arguments, so it is restored when the fragment is recreated.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String tag, int state, String type, String systemAccount) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("tag", tag);
        args.putInt("sendState", state);
        args.putString("systemAccount", systemAccount);
        args.putString("type", type);
        f.setArguments(args);
        f.type = type;
        return f;
    }

    /**
     * Adds ext, the text that addImageText overlays when type is "8".
     */
    public static ImageDetailFragment newInstance(String imageUrl, String tag, int state, String type, String systemAccount, String text) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("tag", tag);
        args.putInt("sendState", state);
        args.putString("systemAccount", systemAccount);
        args.putString("type", type);
        args.putString("ext", text);
        f.setArguments(args);
        f.type = type;
        f.ext = text;
        return f;
    }

    /**
     * The route fields and type are kept in fields and also go through the Bundle, together with
     * url, tag, systemAccount and sendState.
     */
    public static ImageDetailFragment newInstance(String imageUrl, String tag, int state, String fromPlace, String toPlace, String distence, String type, String systemAccount) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putString("tag", tag);
        args.putString("systemAccount", systemAccount);
        args.putInt("sendState", state);
        args.putString("fromPlace", fromPlace);
        args.putString("toPlace", toPlace);
        args.putString("distance", distence);
        args.putString("type", type);
        f.setArguments(args);
        f.fromPlace = fromPlace;
        f.toPlace = toPlace;
        f.distance = distence;
        f.type = type;
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field is read back from the arguments here, overwriting what the factory set, so a
        // fragment rebuilt by the system through the no-argument constructor ends up with the same
        // values.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        mTag = getArguments() != null ? getArguments().getString("tag") : null;
        // getInt yields 0 for an absent key; the null branch is taken only when there are no
        // arguments at all.
        sendState = getArguments() != null ? getArguments().getInt("sendState") : null;
        systemAccount = getArguments() != null ? getArguments().getString("systemAccount") : null;
        type = getArguments() != null ? getArguments().getString("type") : null;
        ext = getArguments() != null ? getArguments().getString("ext") : null;
        fromPlace = getArguments() != null ? getArguments().getString("fromPlace") : null;
        toPlace = getArguments() != null ? getArguments().getString("toPlace") : null;
        distance = getArguments() != null ? getArguments().getString("distance") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen width is kept for scaling the loaded image in onLoadingComplete.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight= getActivity().getWindowManager().getDefaultDisplay().getHeight();
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);

        layout = (RelativeLayout) v.findViewById(R.id.image_tag_layout);
        root = (FrameLayout) v.findViewById(R.id.root);
        mImageView = (FlightImageView) v.findViewById(R.id.image);
        image_normal = (ImageView) v.findViewById(R.id.image_normal);
        pictureLayout = (RelativeLayout) v.findViewById(R.id.rl_view);
        // Only one of the two image views is visible, and the attacher is bound to that one, so
        // zoom, taps and long press all act on the shown image.
        if ("6".equals(type)) {
            image_normal.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mAttacher = new PhotoViewAttacher(mImageView);
        } else {
            image_normal.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mAttacher = new PhotoViewAttacher(image_normal);
        }

        imagebrowserHide = (TextView) v.findViewById(R.id.id_txt_button_imagebrowser_hide);

        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Type "6" images cannot be saved; a long press only shows a toast.
                if ("6".equals(type)) {
                    Toast.makeText(getActivity(), "该图不能被下载", Toast.LENGTH_SHORT).show();
                } else {
                    // Reuses the pop_dialog layout: the del entry and its divider are hidden and
                    // the remaining entry is relabelled as the save action.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                    LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
                    View view = inflaterDl.inflate(R.layout.pop_dialog, null);
                    TextView coppy = (TextView) view.findViewById(R.id.coppy);
                    coppy.setText("保存图片");
                    View line = view.findViewById(R.id.view);

                    TextView del = (TextView) view.findViewById(R.id.del);
                    del.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    coppy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses first, then saves with the account from the arguments,
                            // which turns on the watermark when non-empty.
                            dialog.dismiss();
                            downloadImage(systemAccount);
                        }
                    });
                    dialog.setView(view);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        imagebrowserHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the tag layout between shown and hidden and sets the button label to the
                // opposite action.
                if (layout.getVisibility() == View.GONE) {
                    layout.setVisibility(View.VISIBLE);
                    imagebrowserHide.setText("隐藏标签");
                } else {
                    layout.setVisibility(View.GONE);
                    imagebrowserHide.setText("显示标签");
                }
            }
        });
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Tapping outside the photo closes the host activity, guarded against a detached
                // or already finishing one.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }
        });
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Tapping the photo itself, or the root frame below, also closes the activity.
                getActivity().finish();
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    /**
     * Captures image_normal through ImageUtil.getViewBitmap, whichever view is shown. With a
     * non-empty account the bitmap is replaced by the result of PhotoUtils.createWaterMaskImage
     * with the ico_bz icon, a label and the account, and ImageUtil.saveFile then writes it.
     */
    public void downloadImage(String systemAccount) {
        Bitmap bitmap = ImageUtil.getViewBitmap(image_normal, getActivity());
        if (!TextUtils.isEmpty(systemAccount)) {
            bitmap = PhotoUtils.createWaterMaskImage(getActivity().getApplication(), bitmap, R.drawable.ico_bz, "途同号", systemAccount);
        }

        ImageUtil.saveFile(bitmap, getActivity(), true, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no name nothing is loaded; the error drawable goes on the visible view instead.
        if (TextUtils.isEmpty(mImageUrl)) {
            if ("6".equals(type)) {
                mImageView.setImageResource(R.drawable.ic_error);
            } else {
                image_normal.setImageResource(R.drawable.ic_error);
            }
            return;
        }
        String imgUrl = "http://img.example:5007/tt/img/" + mImageUrl;
        if (sendState != 0) {
            imgUrl = "file://" + mImageUrl;
        }

        if (mImageUrl.contains("file://") || mImageUrl.contains("http")) {
            imgUrl = mImageUrl;
        }
        // The image goes to the same view chosen in onCreateView; the listener drives the progress
        // bar and the layout sizing.
        ImageLoader.getInstance().displayImage(imgUrl, "6".equals(type) ? mImageView : image_normal, ImageDisplayOption.defaultOptionsBigImg, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Each FailReason type maps to its own toast text; when no network is available,
                // the network message replaces it.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                if (!Utils.getInstance().isNetworkAvailable(getActivity())) {
                    message = "网络异常";
                }
                // The toast is skipped when the fragment is detached, since getActivity is then
                // null.
                if (!TextUtils.isEmpty(message) && getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Lets the attacher recompute its zoom state for the loaded image.
                mAttacher.update();
                ViewTreeObserver vto2 = layout.getViewTreeObserver();
                // Sizing waits for a layout pass so that layout.getHeight reflects the laid-out
                // height.
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, so the sizing runs only for the first layout pass after
                        // this load.
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        /**获取图片高宽*/
                        imgWidth = loadedImage.getWidth();
                        imgHeight = loadedImage.getHeight();
                        /**获取View的高宽*/
                        viewWidth = layout.getWidth();
                        layoutHeight = layout.getHeight();
                        /**按屏幕宽度换算高度，不超过布局高度*/
                        viewHeight = screenWidth * imgHeight / imgWidth;
                        viewHeight = viewHeight >= layoutHeight ? layoutHeight : viewHeight;
                        // One centred params object sizes both the tag layout and pictureLayout,
                        // so tags and the text overlay share the image's area.
                        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(screenWidth, viewHeight);
                        /**居中显示*/
                        linearParams.gravity = Gravity.CENTER;
                        layout.setLayoutParams(linearParams);
                        pictureLayout.setLayoutParams(linearParams);
                        // The text is added after the resize, so it aligns to the bottom of the
                        // resized pictureLayout.
                        if ("8".equals(type)) {
                            addImageText();
                        }
                    }
                });
                (("6".equals(type)) ? mImageView : image_normal)
                        .setImageBitmap(loadedImage);
                // Route data is drawn only when all three strings are non-empty, and only on
                // mImageView.
                if (!TextUtils.isEmpty(fromPlace) && !TextUtils.isEmpty(toPlace) && !TextUtils.isEmpty(distance)) {
                    FlightImageView.FlightObject fo = new FlightImageView.FlightObject(fromPlace, toPlace, distance);
                    mImageView.setImageData(fo, 1);
                }
            }
        });

    }

    /**
     * Places a left-pointing PictureTagView with its top-left corner at (x, y) in the given
     * layout. The top margin is clamped to 0..layoutHeight-tagHeight: with a 500 px layout and a
     * 40 px tag, y = 480 becomes 460 and y = -10 becomes 0. The left margin is not clamped.
     */
    public void addItem(RelativeLayout layout, int x, int y, String name) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        PictureTagView view = new PictureTagView(getActivity(), PictureTagView.Direction.Left);
        view.tvPictureTagLabel.setText(name);

        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if ((params.topMargin + PictureTagView.getViewHeight()) > layout.getHeight()) {
            params.topMargin = layout.getHeight() - PictureTagView.getViewHeight();
        }
        layout.addView(view, params);
    }

    /**
     * Adds a full-width PictureTextView built from ext, pinned to the bottom of pictureLayout.
     */
    public void addImageText() {

        PictureTextView pictureTextView = new PictureTextView(getActivity(), ext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pictureLayout.addView(pictureTextView, params);
    }

}
