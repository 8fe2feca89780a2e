/*
 * Binds each saved collection entry to one row of a shared layout. The entry's type string picks
 * the branch: "1" for a post record, "2" for an invitation record, "5" for a carpool record.
 * convert looks up every row view into instance fields and resets the shared parts, then calls one
 * type-specific method that reads those fields, so those methods only work when called from
 * convert right after the lookup. In edit mode each row shows a selection marker. The selection
 * flags live on the data items, not the views, so counts and toggles survive view recycling.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CollectionModel;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionAdapter extends CommonAdapter<CollectionModel> {

    /**
     * These view fields hold the views of whichever row convert is binding right now, and every
     * convert call overwrites them.
     */
    private EmotionTextView content;
    private EmotionTextView collection_title_interest;
    private TextView type;
    private ImageView select;
    private RoundImageView photo;
    private ImageView xunzhang;
    private TextView userName;
    private TextView
            time;
    private ImageView image;
    private LinearLayout layout;
    private RelativeLayout dellayout;
    private LinearLayout plan_ll;
    private EmotionTextView content_plan;
    private EmotionTextView content_plan_interest;
    private TextView want_city;
    /**
     * When true, rows show the selection marker and avatar taps do nothing; change it through
     * setEditing so the item flags are reset at the same time.
     */
    boolean isEditing = false;
    private Activity activity;

    public MyCollectionAdapter(Activity activity, List<CollectionModel> mDatas, int itemLayoutId) {
        super(activity, mDatas, itemLayoutId);
        this.activity = activity;
        // mDatas is pointed at the caller's list, so the selection flags set here land on the
        // caller's item objects.
        this.mDatas = mDatas;
    }

    public boolean isEditing() {
        return isEditing;
    }

    /**
     * Switching mode also sets every item's flag to the new mode value, so all items start
     * selected on entering edit mode and all flags are cleared on leaving it; selectAll then
     * triggers the redraw.
     */
    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
        selectAll(isEditing);
    }

    /**
     * Counts the items whose flag is set in one full pass over mDatas; an empty list gives 0.
     */
    public int getSelectCount() {
        int count = 0;
        for (CollectionModel item : mDatas) {
            if (item.isSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Flips one item's flag and redraws; position must be a valid index into mDatas or get throws.
     */
    public void select(int position) {
        mDatas.get(position).setSelect(!mDatas.get(position).isSelect());
        notifyDataSetChanged();
    }

    public void selectAll(boolean isSelect) {
        for (CollectionModel item : mDatas) {
            item.setSelect(isSelect);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, final CollectionModel item, final int position) {
        layout = helper.getView(R.id.collection_layout);
        dellayout = helper.getView(R.id.collection_dellayout);
        select = helper.getView(R.id.collection_select);
        photo = helper.getView(R.id.collection_photo);
        xunzhang = helper.getView(R.id.collection_xunzhang);
        userName = helper.getView(R.id.collection_username);
        time = helper.getView(R.id.collection_time);
        image = helper.getView(R.id.collection_image);
        content = helper.getView(R.id.collection_title);
        collection_title_interest = helper.getView(R.id.collection_title_interest);
        type = helper.getView(R.id.collection_type);
        plan_ll=helper.getView(R.id.plan_ll);
        content_plan_interest=helper.getView(R.id.content_plan_interest);
        want_city=helper.getView(R.id.want_city);
        content_plan=helper.getView(R.id.content_plan);


        // With no update time the view keeps its space (INVISIBLE rather than GONE), so the row
        // layout does not shift.
        String _time = item.getUpdateTime();
        if (!TextUtils.isEmpty(_time)) {
            time.setVisibility(View.VISIBLE);
            time.setText("收藏于" + DataUtil.formatTimeString1(_time));
        } else {
            time.setVisibility(View.INVISIBLE);
        }
        if (isEditing) {
            select.setVisibility(View.VISIBLE);
        } else {
            select.setVisibility(View.GONE);
        }
        // The marker's selected state is set on every bind because a recycled row may still show
        // another item's state.
        select.setSelected(item.isSelect());
        // Recycled rows may keep text and visibility from an entry of a different type. These
        // resets return the row to the plain title layout before a type-specific method may switch
        // it to the plan layout.
        content_plan.setText("");
        content_plan_interest.setText("");

        content.setText("");
        collection_title_interest.setText("");
        plan_ll.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // Type "1" sets its own label inside adapterConvertType1 because the label depends on the
        // record's sub-type; types "2" and "5" use fixed labels. Entries of any other type get
        // only the time and selection state.
        if ("1".equals(item.getType())) {
            adapterConvertType1(item, position);
        } else if ("2".equals(item.getType())) {
            type.setText("邀约");
            adapterConvertType2(item, position);
        }else if("5".equals(item.getType())){
            type.setText("拼车");
            adapterConvertType5(item, position);
        }

    }

    /**
     * 动态
     */
    private void adapterConvertType1(CollectionModel col, final int position) {
        // A record marked "Y" as deleted swaps the normal content for the placeholder layout; the
        // remaining views are still filled.
        final DynamicInfoDB item = col.getDynamicInfoDB();
        if (item.getDeleteState().equals("Y")) {
            layout.setVisibility(View.GONE);
            dellayout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            dellayout.setVisibility(View.GONE);
        }
        String photoId = item.getHeadIcon();
        ImgLoader.displayAvatar(photo, photoId);

        // In edit mode the listener is removed, so tapping the avatar does not open a profile
        // while the user is picking rows.
        if (!isEditing) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("friendId", item.getUserId());
                    activity.startActivity(intent);
                }
            });
        } else {
            photo.setOnClickListener(null);
        }

        // Only the first picture of a comma-separated list is shown; for example "a.jpg,b.jpg"
        // shows a.jpg. The length check matters because a string of commas only, such as ",",
        // splits to an empty array.
        if (!TextUtils.isEmpty(item.getImageCollection())) {
            image.setVisibility(View.VISIBLE);
            String[] img = item.getImageCollection().split(",");
            if (img.length > 0)
                ImgLoader.display(image, img[0]);
        } else {
            image.setVisibility(View.GONE);
        }

        // A remark name for the author, when one is set, takes priority over the nickname.
        String remarkName = CommonUtils.handlRemark(item.getUserId());
        if (!TextUtils.isEmpty(remarkName)) {
            userName.setText(remarkName);
        } else {
            userName.setText(item.getNickName());
        }

        // Medal levels map to icons as 1 to pic_symbol_1, 2 to pic_symbol_3 and 3 to pic_symbol_2;
        // any other value hides the icon.
        int medal = item.getCelebrityMedal();
        if (medal == 1) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_1);
        } else if (medal == 2) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_3);
        } else if (medal == 3) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_2);
        } else {
            xunzhang.setVisibility(View.GONE);
        }

        String scontent = item.getContent();
        String DynamicType=item.getDynamicType();
        String wantCity="";
        // Sub-type "7" parses the ext JSON string: setoutPlanCity is appended to the text, and
        // tripPurpose is later shown in want_city. A parse error or a missing key is logged, and
        // any step done before it stays; if no step completed, wantCity remains empty.
        if ("7".equals(DynamicType)) {
            type.setText("出行计划");
            String ext=item.getExt();
            try {
                JSONObject ob=new JSONObject(ext);
                StringBuffer sb = new StringBuffer();
                sb.append(ob.getString("setoutPlanCity"));
                scontent += sb.toString();
                wantCity=ob.getString("tripPurpose");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if ("8".equals(DynamicType)) {
            type.setText("出行快拍");
        }else if ("9".equals(DynamicType)) {
            type.setText("途记");
        } else if ("10".equals(DynamicType)) {
            type.setText("广告词");
        } else {
            type.setText("动态");
        }
        String tagsName = item.getTagsName();
        if (!TextUtils.isEmpty(tagsName)) {
            // index is the length of the tag wrapped in '#'; for example, tag "trip" gives
            // "#trip#" and index 6. It is passed to setEmojText together with the tag word.
            int index = ("#" + tagsName + "#").length();
            InterestWords word = new InterestWords();
            word.setId(item.getTagsId());
            word.setName(tagsName);

            // Sub-type 7 rows switch to the plan layout: the plain title is hidden, and the tag,
            // text and destination go to the plan views instead.
            if("7".equals(item.getDynamicType())){
                plan_ll.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                content_plan_interest.setVisibility(View.VISIBLE);
                content_plan_interest.setText("#" + word.getName() + "#");
                // Tapping the tag opens the interest page with the tag name as "title" and the tag
                // id as a string "extid". CLEAR_TOP reuses an instance already in the task and
                // clears the activities above it.
                content_plan_interest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, InterestMainActivity.class);
                        intent.putExtra("title", item.getTagsName());
                        intent.putExtra("extid", item.getTagsId() + "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });
                content_plan.setEmojText(scontent, 20, index, word);
                want_city.setText(wantCity);

            }else {
                plan_ll.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                collection_title_interest.setVisibility(View.VISIBLE);
                collection_title_interest.setText("#" + word.getName() + "#");
                collection_title_interest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, InterestMainActivity.class);
                        intent.putExtra("title", item.getTagsName());
                        intent.putExtra("extid", item.getTagsId() + "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });
                content.setEmojText(scontent, 20, index, word);
            }

        } else {
            // Without a tag the text is set without the tag word or the offset.
            content.setEmojText(scontent, 20);
        }

    }

    /**
     * 邀约
     */
    private void adapterConvertType2(CollectionModel col, final int position) {
        // The invitation record uses its own getters (getIsDelete, getNickname, getHeadphoto,
        // getPicter) but fills the views the same way as the post branch, with its title as the
        // text.
        final Dynamic_info item = col.getDynamic_info();
        if (item.getIsDelete().equals("Y")) {
            layout.setVisibility(View.GONE);
            dellayout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            dellayout.setVisibility(View.GONE);
        }
        String remarkName = CommonUtils.handlRemark(item.getUserId());
        if (!TextUtils.isEmpty(remarkName)) {
            userName.setText(remarkName);
        } else {
            userName.setText(item.getNickname());
        }

        String photoId = item.getHeadphoto();
        ImgLoader.displayAvatar(photo, photoId);

        if (!isEditing) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("friendId", item.getUserId());
                    activity.startActivity(intent);
                }
            });
        } else {
            photo.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(item.getPicter())) {
            image.setVisibility(View.VISIBLE);
            String[] img = item.getPicter().split(",");
            if (img.length > 0)
                ImgLoader.display(image, img[0]);
        } else {
            image.setVisibility(View.GONE);
        }

        content.setText(item.getTitle());

        // Here the medal arrives as a string: "0" or an empty string hides the icon, and "1" to
        // "3" map to the same icons as in the post branch.
        String celebrityMedal = item.getCelebrityMedal();
        if ("0".equals(celebrityMedal) || "".equals(celebrityMedal)) {
            xunzhang.setVisibility(View.GONE);
        } else {
            xunzhang.setVisibility(View.VISIBLE);
            if ("1".equals(celebrityMedal)) {
                xunzhang.setImageResource(R.drawable.pic_symbol_1);
            } else if ("2".equals(celebrityMedal)) {
                xunzhang.setImageResource(R.drawable.pic_symbol_3);
            } else if ("3".equals(celebrityMedal)) {
                xunzhang.setImageResource(R.drawable.pic_symbol_2);
            }
        }
    }

    /**
     * 拼车
     */
    private void adapterConvertType5(CollectionModel col, final int position) {
        // Carpool records identify the author by a creator id, which is turned into a string with
        // + "" for the remark lookup and the profile extra.
        final SFCarInfoModel item = col.getSfCarInfoModel();
        if (item.getDelState().equals("Y")) {
            layout.setVisibility(View.GONE);
            dellayout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            dellayout.setVisibility(View.GONE);
        }
        String remarkName = CommonUtils.handlRemark(item.getCreateUserId() + "");
        if (!TextUtils.isEmpty(remarkName)) {
            userName.setText(remarkName);
        } else {
            userName.setText(item.getNickName());
        }
        String headIcon =item.getHeadIcon();
        ImgLoader.displayAvatar(photo, headIcon);
        if (!isEditing) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("friendId", item.getCreateUserId()+"");
                    activity.startActivity(intent);
                }
            });
        } else {
            photo.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(item.getImageCollection())) {
            image.setVisibility(View.VISIBLE);
            String[] img = item.getImageCollection().split(",");
            if (img.length > 0)
                ImgLoader.display(image, img[0]);
        } else {
            image.setVisibility(View.GONE);
        }
        // The route text joins departure, any non-empty stops and destination with '-'. For
        // example, departure A, first stop B, no second stop and destination D gives "A-B-D".
        String startCity = item.getDepaPlace();
        String endCity = item.getDestPlace();
        String wayCity = "";
        if (!TextUtils.isEmpty(item.getViaLandOne()) && !TextUtils.isEmpty(item.getViaLandTwo())) {
            wayCity = "-" + item.getViaLandOne() + "-" + item.getViaLandTwo();
        } else if (!TextUtils.isEmpty(item.getViaLandOne())) {
            wayCity = "-" + item.getViaLandOne();
        } else if (!TextUtils.isEmpty(item.getViaLandTwo())) {
            wayCity = "-" + item.getViaLandTwo();
        }
        content.setText(startCity + wayCity + "-" + endCity );
        int medal = item.getCelebrityMedal();
        if (medal == 1) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_1);
        } else if (medal == 2) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_3);
        } else if (medal == 3) {
            xunzhang.setVisibility(View.VISIBLE);
            xunzhang.setImageResource(R.drawable.pic_symbol_2);
        } else {
            xunzhang.setVisibility(View.GONE);
        }
    }

    /**
     * Loads url into img with the avatar or default display options, prefixing a fixed image
     * server base to names that do not start with "http". The last loaded URL is kept as a view
     * tag, so a recycled view already showing that URL is not reloaded. An empty url leaves the
     * view untouched.
     */
    void displayImage(final ImageView img, String url, final boolean isAvatar) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://images.example:5007/tt/img/" + url;
            }
            if (!url.equals((String) img.getTag(R.id.tag_img_url))) {
                ImageLoader.getInstance().displayImage(url, img, isAvatar ? ImageDisplayOption.avatarOptions : ImageDisplayOption.defaultOptions);
                img.setTag(R.id.tag_img_url, url);
            }
        }
    }
}
