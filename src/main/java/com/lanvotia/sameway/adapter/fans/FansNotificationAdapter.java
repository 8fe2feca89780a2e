/*
 * Binds one fans or follow notification per row: avatar, celebrity badge, display name, sex icon,
 * level and the notification text, plus a row click that opens the sender's profile. Names come
 * from the two-argument CommonUtils.handlRemark, which is fed the sender id and nickname, and its
 * result is shown directly. CommonAdapter recycles views, so any view not written during a bind
 * keeps its earlier content.
 */
package com.lanvotia.sameway.adapter.fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FansNotificationDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

/**
 * 粉丝、关注消息通知adapter
 */
public class FansNotificationAdapter extends CommonAdapter<FansNotificationDB> {
  private Context context;
  private List<FansNotificationDB> data;
  private int itemLayoutId;

  /**
   * The context must be an Activity, since the row click casts it to start the profile screen.
   */
  public FansNotificationAdapter(Context context, List<FansNotificationDB> mDatas,
      int itemLayoutId) {
    super(context, mDatas, itemLayoutId);
    this.context = context;
    this.data = mDatas;
    this.itemLayoutId = itemLayoutId;
  }

  @Override
  public void convert(ViewHolder helper, FansNotificationDB item, final int position) {
    RoundImageView headphoto = helper.getView(R.id.fansnotifiation_riv_headIcon);
    ImageView xunzhang = helper.getView(R.id.fansnotifiation_xunzhang);
    TextView name = helper.getView(R.id.fansnotifiation_nickname);
    ImageView usersex = helper.getView(R.id.fansnotifiation_sex);
    TextView level = helper.getView(R.id.fansnotifiation_level);
    TextView content = helper.getView(R.id.fansnotifiation_message);
    LinearLayout itemRoot = helper.getView(R.id.item_root);


    //设置头像
    String photoUrl = item.getHeadIcon();
    ImgLoader.displayAvatar(
        headphoto, photoUrl);
    // 知名徽章
    String celebrityMedal = item.getCelebrityMedal();
    // A null code passes this test and shows the badge; 1, 2 and 3 map to pic_symbol_1,
    // pic_symbol_3 and pic_symbol_2, and other codes leave the background unchanged.
    if (!"0".equals(celebrityMedal) && !"".equals(celebrityMedal)) {
      xunzhang.setVisibility(View.VISIBLE);
      if ("1".equals(celebrityMedal)) {
        xunzhang.setBackgroundResource(R.drawable.pic_symbol_1);
      } else if ("2".equals(celebrityMedal)) {
        xunzhang.setBackgroundResource(R.drawable.pic_symbol_3);
      } else if ("3".equals(celebrityMedal)) {
        xunzhang.setBackgroundResource(R.drawable.pic_symbol_2);
      }
    } else {
      xunzhang.setVisibility(View.GONE);
    }
    // The sender id is turned into a String by concatenation, so an id of 42 is looked up as "42".
    String remarkName = CommonUtils.handlRemark(item.getFromUserId() + "", item.getNickName());
    name.setText(remarkName);

    // 性别
    String sex = item.getSex();
    // Sex is shown with an image icon here rather than with a background and compound drawable;
    // anything other than the exact string "M" shows the girl icon.
    if ("M".equals(sex)) {
      usersex.setImageResource(R.drawable.boy_icon28);

    } else {
      usersex.setImageResource(R.drawable.girl_icon29);
    }
    // 等级
    String lev = String.valueOf(item.getLev());
    // The label is skipped only when String.valueOf yields an empty string; otherwise a lev of "3"
    // shows as "Lv.3".
    if (!TextUtils.isEmpty(lev)) {
      level.setText("Lv." + lev);
    }

    content.setText(item.getContent());

    itemRoot.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // position is the value captured when the row was bound; if the list has since shrunk
        // below it, the click does nothing. This profile launch expects no result back.
        if (position < getCount()) {
          Intent intent = new Intent(context,
              ProfileActivity.class);
          intent.putExtra("friendId", item.getFromUserId());
          ((Activity) context)
              .startActivity(intent);

        }
      }
    });

  }

}
