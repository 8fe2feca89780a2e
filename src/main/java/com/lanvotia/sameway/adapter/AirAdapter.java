/*
 * Fills a list row from a DynamicInfoDB post. It shows the avatar, a display name that prefers the
 * local remark name over the nickname, level, sex badge, medal text, a celebrity symbol, and up to
 * three images taken from a comma-separated string. Tapping the avatar opens ProfileActivity for
 * the poster. Tapping an image opens ImagePagerActivity with the post's URLs and the index of the
 * tapped image. Rows are recycled, so the image section sets the visibility of all three layouts
 * on every path.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.ArrayList;

public class AirAdapter extends CommonAdapter<DynamicInfoDB> {
    /**
     * Used by the click listeners to start activities.
     */
    private Context context;
    private ArrayList<DynamicInfoDB> data = null;
    private int itemLayoutId;

    public AirAdapter(Context context, ArrayList<DynamicInfoDB> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.data = mDatas;
        this.itemLayoutId = itemLayoutId;


    }

    @Override
    public void convert(ViewHolder helper, final DynamicInfoDB item, int position) {
        RoundImageView headphoto = helper.getView(R.id.air_photo);
        ImageView xuzha = helper.getView(R.id.iv_xuzha);
        TextView nicName = helper.getView(R.id.dyc_nickname);
        LinearLayout sexlayout = helper.getView(R.id.dyc_llsex);
        TextView usersex = helper.getView(R.id.dyc_sex);
        TextView level = helper.getView(R.id.dyc_level);
        TextView model = helper.getView(R.id.dyc_medal);
        LinearLayout ll1 = helper.getView(R.id.ll1);
        LinearLayout ll2 = helper.getView(R.id.ll2);
        LinearLayout ll3 = helper.getView(R.id.ll3);
        ImageView picter = helper.getView(R.id.picter);
        TextView message = helper.getView(R.id.message);
        ImageView img1 = helper.getView(R.id.img1);
        ImageView img2 = helper.getView(R.id.img2);
        ImageView iv1 = helper.getView(R.id.iv1);
        ImageView iv2 = helper.getView(R.id.iv2);
        ImageView iv3 = helper.getView(R.id.iv3);

        String headIcon = item.getHeadIcon();
        ImgLoader.displayAvatar(headphoto, headIcon);
        String userName = item.getNickName();
        // Looks up a remark name by the poster's user id. Any non-empty remark replaces the
        // nickname.
        String remarkName = CommonUtils.handlRemark(item.getUserId());
        if (!TextUtils.isEmpty(remarkName)) {
            nicName.setText(remarkName);
        } else {
            nicName.setText(userName);
        }

        if (!TextUtils.isEmpty(item.getLev())) {
            level.setText("Lv." + item.getLev());
        }
        // Only the exact string "M" gets the male style. Every other value, null included, gets
        // the female style.
        if ("M".equals(item.getSex())) {
            sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_man);
            usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
        } else {
            sexlayout.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
        }
        if (TextUtils.isEmpty(item.getMedalName())) {
            model.setVisibility(View.GONE);
        } else {
            model.setVisibility(View.VISIBLE);
            model.setText(item.getMedalName());
        }
        // Value 1 uses pic_symbol_1, 2 uses pic_symbol_3 and 3 uses pic_symbol_2. Any other value
        // hides the symbol.
        int celebrityMedal = item.getCelebrityMedal();
        if (celebrityMedal == 1) {
            xuzha.setVisibility(View.VISIBLE);
            xuzha.setBackgroundResource(R.drawable.pic_symbol_1);
        } else if (celebrityMedal == 2) {
            xuzha.setVisibility(View.VISIBLE);
            xuzha.setBackgroundResource(R.drawable.pic_symbol_3);
        } else if (celebrityMedal == 3) {
            xuzha.setVisibility(View.VISIBLE);
            xuzha.setBackgroundResource(R.drawable.pic_symbol_2);
        } else {
            xuzha.setVisibility(View.GONE);
        }
        headphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("friendId", item.getUserId());
                context.startActivity(intent);
            }
        });
        // Holds every URL of the post, not just the ones shown, so the viewer can page through all
        // of them. It is final because the click listeners capture it.
        final ArrayList<String> imgData = new ArrayList<>();
        String imageCollection = item.getImageCollection();
        if (!TextUtils.isEmpty(imageCollection)) {
            // For example, "a,b,c,d" gives four entries. That count falls to the last branch,
            // which shows a, b and c as thumbnails, while the viewer still gets all four.
            String[] imageStr = imageCollection.split(",");
            for (int i = 0; i < imageStr.length; i++) {
                imgData.add(imageStr[i]);
            }
            // The array is sized by the URL count, but the branches below fill at most three
            // slots, and len limits the display loop to those slots.
            ImageView[] iv = new ImageView[imageStr.length];
            // 最多显示三张图片
            int len;
            if (imageStr.length == 1) {
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                iv[0] = picter;
                len = 1;
            } else if (imageStr.length == 2) {
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
                iv[0] = img1;
                iv[1] = img2;
                len = 2;
            } else {
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.VISIBLE);
                iv[0] = iv1;
                iv[1] = iv2;
                iv[2] = iv3;
                len = 3;
            }
            for (int i = 0; i < len; i++) {
                // Copies the loop index into a final variable so each listener opens the viewer at
                // its own image.
                final int dex = i;
                ImgLoader.display(iv[i], imageStr[i]);
                iv[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The URL array is built when the image is tapped. Entries equal to "add"
                        // are not copied into it.
                        String urls[] = new String[imgData.size()];
                        for (int i = 0; i < imgData.size(); i++) {
                            if(!"add".equals(imgData.get(i))){
                                urls[i] = imgData.get(i);
                            }
                        }
                        // Passes the post's tag string through unchanged, with sendState 0.
                        imageBrower(dex, urls, item.getTagCollection(), 0);
                    }
                });
            }
        } else {
            // With no images, the single-image slot shows the ic_error placeholder and the
            // message. Its click listener is removed so a recycled row cannot open another post's
            // images.
            ll1.setVisibility(View.VISIBLE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            picter.setOnClickListener(null);
            picter.setImageResource(R.drawable.ic_error);
            message.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the viewer only when there is at least one URL, passing the URLs, start index, tags
     * and sendState as extras.
     */
    private void imageBrower(int position, String[] urls, String tags, int sendState) {
        if (urls != null && urls.length > 0) {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_tags", tags);
            intent.putExtra("sendState", sendState);
            context.startActivity(intent);
        }
    }
}
