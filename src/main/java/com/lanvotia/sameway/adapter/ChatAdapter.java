/*
 * Drives a chat ListView from a shared list of ChatDb rows. getItemViewType sorts each message
 * into a ChatItemViewType ordinal by message type, direction and, for incoming system notices, the
 * template in its ext JSON; getItemView inflates the matching layout and getView fills it. Taps
 * are sent to an onItemActionListener with the row position taken from a view tag. Voice rows
 * share one SpeexPlayer through currentPlayingPos and bIsVoicePlaying: playVoice downloads missing
 * files, marks messages as played and chains to the next unplayed incoming voice. ReSendAsyncTask
 * resends a message and updates its stored status.
 */
package com.lanvotia.sameway.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseWebViewActivity;
import com.lanvotia.sameway.activity.land.CoinRecordActivity;
import com.lanvotia.sameway.activity.land.FriendListActivity;
import com.lanvotia.sameway.activity.land.LandInfoActivity;
import com.lanvotia.sameway.activity.land.LandMainActivity;
import com.lanvotia.sameway.activity.login.ProtocolActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.FootTravelActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.square.brush.CajianActivity;
import com.lanvotia.sameway.activity.visitHere.MyRegionRecordActivity;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.IMResendManager;
import com.lanvotia.sameway.im.voice.recorder.SpeexPlayer;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ChatItemViewType;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.MessageDirection;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.model.XTMessage;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.VoiceImageView;
import com.lanvotia.sameway.view.XTAvatarView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as its own click listener for content, image, status and location views, so each of those
 * views must carry a tag_item_msg_position tag before it can be clicked.
 */
public class ChatAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Values of ChatDb msgStatus. setMsgStatus shows a tappable retry icon for -1 and an animated
     * spinner for 1, and hides the indicator for 0.
     */
    public final static int MSG_STATUS_ERROR = -1;
    public final static int MSG_STATUS_NORMAL = 0;
    public final static int MSG_STATUS_WAIT = 1;
    public static boolean IS_RETURN_TYPE_IMAGE = false;
    protected static final String CLIPBOARD_SERVICE = null;
    /**
     * Passed as the second argument of XTAvatarView.setAvatar for incoming avatars, except for the
     * two account ids handled separately in showAvatar.
     */
    int authoType;
    /**
     * Used only to find the on-screen row of the voice being played, so the animation can be
     * started or stopped. stopPlay reads it without a null check, so setListview must be called
     * before any playback.
     */
    ListView listview;
    int TYPE_UNSUPPORT = MessageType.values().length;

    /**
     * Adapter position of the voice row now playing, or -1 once stopPlay has run. initVoiceItem
     * compares each bound row against it so that a recycled row never keeps a stale animation.
     */
    int currentPlayingPos;
    /**
     * One player shared by every voice row. Starting a new clip goes through stopPlay first, so
     * only one clip plays at a time.
     */
    SpeexPlayer splayer = null;
    boolean result = false;
    /**
     * Screen width in pixels, read once in the constructor; getView subtracts a fixed margin from
     * it to cap bubble and notice widths.
     */
    int deviceWidthPx = 0;
    public int flag = 0;
    /**
     * Set to true when playVoice starts a clip, and cleared by onVoicePlayEnd or onPlayCancel. A
     * tap on the current row stops playback only while this flag is true.
     */
    boolean bIsVoicePlaying = false;
    onItemActionListener onItemActionListener;
    /**
     * The caller's list itself, not a copy. Adapter positions index straight into it, and both
     * addList and the resend task change it in place.
     */
    private ArrayList<ChatDb> messages;
    private Activity mContext;
    private UserDB user;
    /**
     * Holds the sticker GIF decoded most recently; setGif replaces it on every call.
     */
    private GifDrawable gifDrawable;

    public void setAuthoType(int authoType) {
        this.authoType = authoType;
    }

    /**
     * The list view used for playback comes from setListview, not from the listview argument here.
     */
    public ChatAdapter(ArrayList<ChatDb> listChatInfo, Activity context,
                       UserDB user, ListView listview) {
        // Keeps a reference to the caller's list, so later changes the caller makes appear after
        // the next notifyDataSetChanged.
        messages = listChatInfo;
        splayer = new SpeexPlayer();
        mContext = context;
        this.user = user;
        deviceWidthPx = Utils.getInstance().getScreenWidth(context);
    }

    public void setOnItemActionListener(onItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public void setListview(ListView listview) {
        this.listview = listview;
    }

    public SpeexPlayer getPlayer() {
        return splayer;
    }

    public boolean isPlaying() {
        return bIsVoicePlaying;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Prepends the rows, so a page of older history appears above the current messages. Every
     * existing position moves down by list.size().
     */
    public void addList(List<ChatDb> list) {
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Changes the peer whose photo and id showAvatar and ReSendAsyncTask use, then redraws all
     * rows.
     */
    public void setUserDB(UserDB user) {
        this.user = user;
        notifyDataSetChanged();
    }

    /**
     * Has side effects: for cajian and lingdi messages it rewrites and saves the ChatDb, so each
     * call made while laying out rows can write to the database.
     */
    @Override
    public int getItemViewType(int position) {

        ChatDb item = getItem(position);

        int msgType = item.getMsgType();
        MessageDirection direction = getItemDirection(position);
        int itemType = ChatItemViewType.TYPE_TEXT_LEFT.ordinal();


        // Incoming normal text is treated as a system notice. Its ext JSON is parsed on each call,
        // and the template number picks the layout; any unknown template falls back to plain
        // incoming text.
        if (msgType == MessageType.TYPE_TEXT_NORMAL.ordinal()) {
            if (MessageDirection.Left.value().equals(item.getTypedir())) {
                XTMessage xtm = JSON.parseObject(item.getExtJSON(), XTMessage.class);
                if (XTMessage.Notice.TemeplateType.TYPE_ONE.getValue() == xtm.getTemplate()) {
                    itemType = ChatItemViewType.TYPE_SYS_TPL_ONE.ordinal();
                } else if (XTMessage.Notice.TemeplateType.TYPE_TWO.getValue() == xtm.getTemplate()) {
                    itemType = ChatItemViewType.TYPE_SYS_TPL_TWO.ordinal();
                } else if (XTMessage.Notice.TemeplateType.TYPE_THREE.getValue() == xtm.getTemplate()) {
                    // Template three maps to TYPE_SYS_TPL_THREE on every path below, with or
                    // without data.
                    List<XTMessage.Notice> data = xtm.getData();
                    if (data != null && !data.isEmpty()) {
                        if (data.get(0).getType() == XTMessage.Notice.Type1.TYPE_ROB_LAND_INVITE.getValue()) {
                            if (MessageDirection.Left.value().equals(item.getTypedir())) {
                                itemType = ChatItemViewType.TYPE_SYS_TPL_THREE.ordinal();
                            } else {
                                itemType = ChatItemViewType.TYPE_SYS_TPL_ONE.ordinal();
                            }
                        } else {
                            itemType = ChatItemViewType.TYPE_SYS_TPL_THREE.ordinal();
                        }
                    } else {
                        itemType = ChatItemViewType.TYPE_SYS_TPL_THREE.ordinal();
                    }
                } else if (XTMessage.Notice.TemeplateType.TYPE_FOUR.getValue() == xtm.getTemplate()) {
                    itemType = ChatItemViewType.TYPE_SYS_TPL_FOUR.ordinal();
                } else if (XTMessage.Notice.TemeplateType.TYPE_FIVE.getValue() == xtm.getTemplate()) {
                    itemType = ChatItemViewType.TYPE_SYS_TPL_FIVE.ordinal();
                } else {
                    itemType = ChatItemViewType.TYPE_TEXT_LEFT.ordinal();
                }
            } else if (item.getMsgbody().split("#geo\\$").length == 3) {
                if (direction == MessageDirection.Left) {
                    itemType = ChatItemViewType.TYPE_LOCATION_LEFT.ordinal();
                } else
                    itemType = ChatItemViewType.TYPE_LOCATION_RIGHT.ordinal();
            } else if (direction == MessageDirection.Left) {
                itemType = ChatItemViewType.TYPE_TEXT_LEFT.ordinal();
            } else {
                itemType = ChatItemViewType.TYPE_TEXT_RIGHT.ordinal();
            }
        } else if (msgType == MessageType.TYPE_IMAGE.ordinal()) {
            if (direction == MessageDirection.Left)
                itemType = ChatItemViewType.TYPE_IMG_LEFT.ordinal();
            else
                itemType = ChatItemViewType.TYPE_IMG_RIGHT.ordinal();
        } else if (msgType == MessageType.TYPE_FACE_DYNAMIC.ordinal()
                || msgType == MessageType.TYPE_FACE_STATIC.ordinal()) {
            // 处理gif图片
            if (direction == MessageDirection.Left)
                itemType = ChatItemViewType.TYPE_EMOJ_LEFT.ordinal();
            else
                itemType = ChatItemViewType.TYPE_EMOJ_RIGHT.ordinal();
        } else if (msgType == MessageType.TYPE_LOCATION.ordinal()) {
            if (direction == MessageDirection.Left) {
                itemType = ChatItemViewType.TYPE_LOCATION_LEFT.ordinal();
            } else
                itemType = ChatItemViewType.TYPE_LOCATION_RIGHT.ordinal();
        } else if (msgType == MessageType.TYPE_XT_CAJIAN.ordinal()
                || msgType == MessageType.TYPE_XT_LINGDI.ordinal()) {
            // 转换为模板3的系统通知并保存
            item.setMsgType(MessageType.TYPE_TEXT_NORMAL.ordinal());
            // Converts the message in place into a template-three notice of type meet or land
            // visit, with the call-to-action phrases removed from its text, and saves it. This
            // call still returns the default TYPE_TEXT_LEFT; later calls see TYPE_TEXT_NORMAL and
            // take the template path.
            XTMessage xtmsg = new XTMessage();
            xtmsg.setTemplate(3);
            List<XTMessage.Notice> notices = new ArrayList<>();
            XTMessage.Notice notice = new XTMessage.Notice();
            notice.setJumptitle("立即查看");
            notice.setJump(1);
            notice.setType(msgType == MessageType.TYPE_XT_CAJIAN.ordinal() ?
                    XTMessage.Notice.Type1.TYPE_MEET.getValue() : XTMessage.Notice.Type1.TYPE_LAND_VISIT.getValue());
            notice.setContent(item.getMsgbody().replaceAll("立即查看|立即前往。", ""));
            notices.add(notice);
            xtmsg.setData(notices);
            item.setExtJSON(JSON.toJSONString(xtmsg));
            item.saveOrUpdateCov(item);

        } else if (msgType == MessageType.TYPE_TEXT_CHAJIAN.ordinal()
                || msgType == MessageType.TYPE_TEXT_NORMAL.ordinal()
                || msgType == MessageType.TYPE_XT_XINGCHENG.ordinal()
                || msgType == MessageType.TYPE_XT_MSG.ordinal()) {
            if (direction == MessageDirection.Left) {
                itemType = ChatItemViewType.TYPE_TEXT_LEFT.ordinal();
            } else {
                itemType = ChatItemViewType.TYPE_TEXT_RIGHT.ordinal();
            }
        } else if (msgType == MessageType.TYPE_VOICE.ordinal()) {
            if (direction == MessageDirection.Left)
                itemType = ChatItemViewType.TYPE_VOICE_LEFT.ordinal();
            else
                itemType = ChatItemViewType.TYPE_VOICE_RIGHT.ordinal();
        } else if (msgType == MessageType.TYPE_TIP.ordinal()) {
            // Tips have no direction. getView skips the avatar and status for them.
            itemType = ChatItemViewType.TYPE_SYS_TIP.ordinal();
        } else {
            // Every other message type gets the unsupported layout, which shows the upgrade prompt
            // in getView.
            itemType = ChatItemViewType.TYPE_UNSUPPORT.ordinal();
        }

        return itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Must count every ordinal that getItemViewType can return, because ListView recycles rows
        // by view type and rejects any type outside this range.
        return ChatItemViewType.values().length;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatDb getItem(int position) {
        ChatDb chatDb = messages.get(position);
        return chatDb;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when addList prepends rows.
        return position;
    }

    /**
     * Only an exact match with Left's value counts as incoming. A null or any other typedir is
     * treated as outgoing.
     */
    MessageDirection getItemDirection(int position) {
        return (MessageDirection.Left.value().equals(getItem(position)
                .getTypedir())) ? MessageDirection.Left : MessageDirection.Right;
    }

    /**
     * TYPE_SYS_TPL_ONE and any unmatched type reuse the incoming text layout. The layout is
     * inflated without a parent.
     */
    public View getItemView(int position) {

        int itemType = getItemViewType(position);

        int layoutId = -1;

        if (itemType == ChatItemViewType.TYPE_EMOJ_LEFT.ordinal()) {
            layoutId = R.layout.item_msg_from_face;
        } else if (itemType == ChatItemViewType.TYPE_EMOJ_RIGHT.ordinal()) {
            layoutId = R.layout.item_msg_to_face;
        } else if (itemType == ChatItemViewType.TYPE_IMG_LEFT.ordinal()) {
            layoutId = R.layout.item_msg_from_img;
        } else if (itemType == ChatItemViewType.TYPE_IMG_RIGHT.ordinal()) {
            layoutId = R.layout.item_msg_to_img;
        } else if (itemType == ChatItemViewType.TYPE_LOCATION_LEFT.ordinal()) {
            layoutId = R.layout.item_msg_from_location;
        } else if (itemType == ChatItemViewType.TYPE_LOCATION_RIGHT.ordinal()) {
            layoutId = R.layout.item_msg_to_location;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TIP.ordinal()) {
            layoutId = R.layout.item_msg_tip;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TPL_FIVE.ordinal()) {
            layoutId = R.layout.item_msg_from_xt_5;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TPL_FOUR.ordinal()) {
            layoutId = R.layout.item_msg_from_xt_4;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TPL_ONE.ordinal()) {
            layoutId = R.layout.item_msg_from_txt;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TPL_THREE.ordinal()) {
            layoutId = R.layout.item_msg_from_xt_3;
        } else if (itemType == ChatItemViewType.TYPE_SYS_TPL_TWO.ordinal()) {
            layoutId = R.layout.item_msg_from_xt_2;
        } else if (itemType == ChatItemViewType.TYPE_TEXT_LEFT.ordinal()) {
            layoutId = R.layout.item_msg_from_txt;
        } else if (itemType == ChatItemViewType.TYPE_TEXT_RIGHT.ordinal()) {
            layoutId = R.layout.item_msg_to_txt;
        } else if (itemType == ChatItemViewType.TYPE_VOICE_LEFT.ordinal()) {
            layoutId = R.layout.item_msg_from_voice;
        } else if (itemType == ChatItemViewType.TYPE_VOICE_RIGHT.ordinal()) {
            layoutId = R.layout.item_msg_to_voice;
        } else
            layoutId = R.layout.item_msg_from_txt;

        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ChatDb item = messages.get(position);

        int itemViewType = getItemViewType(position);

        // A recycled view is reused only if its stored view type matches the current one.
        // Otherwise the lookups below could find views from a different layout.
        if (convertView == null || convertView.getTag(R.id.tag_item_msg_view_type) == null
                || ((int) convertView.getTag(R.id.tag_item_msg_view_type) != itemViewType)) {
            convertView = getItemView(position);
        }
        // Both tags are written on every bind, so a recycled view always reflects its current
        // position and type.
        convertView.setTag(R.id.tag_item_msg_view_type, itemViewType);
        convertView.setTag(R.id.tag_item_msg_position, position);

        String msgbody = item.getMsgbody();
        View avatar = ViewHolder.get(R.id.avatar, convertView);
        TextView location = ViewHolder.get(R.id.location, convertView);
        final ProgressBar status = ViewHolder.get(R.id.status, convertView);
        final TextView content = ViewHolder.get(R.id.content, convertView);
        TextView time = ViewHolder.get(R.id.time, convertView);
        ImageView image = ViewHolder.get(R.id.image, convertView);
        TextView during = ViewHolder.get(R.id.during, convertView);
        // 链接
        TextView link = ViewHolder.get(R.id.link, convertView);
        TextView title = ViewHolder.get(R.id.title, convertView);

        View read = ViewHolder.get(R.id.read, convertView);
        ListView listview = ViewHolder.get(R.id.item_listview, convertView);
        GifImageView gif = ViewHolder.get(R.id.gif, convertView);

        // 将msgbody转化为gif的url
        String gifUrl = CommonUtils.isGif(msgbody);

        // Tip rows have no avatar or status views, so neither showAvatar nor setMsgStatus is
        // called for them.
        if (itemViewType != ChatItemViewType.TYPE_SYS_TIP.ordinal()) {
            showAvatar(position, item, avatar);
            setMsgStatus(position, item, status, time);
        }
        // Caps the bubble and notice widths. For example, a 1080px screen at density 3 gives 1080
        // − 354 = 726px.
        int maxWidth = deviceWidthPx - Utils.dip2px(mContext, 118);

        if (content != null) {
            content.setMaxWidth(maxWidth);
        }

        if (itemViewType == ChatItemViewType.TYPE_SYS_TPL_TWO.ordinal() || itemViewType == ChatItemViewType.TYPE_SYS_TPL_THREE.ordinal()
                || itemViewType == ChatItemViewType.TYPE_SYS_TPL_FOUR.ordinal() || itemViewType == ChatItemViewType.TYPE_SYS_TPL_FIVE.ordinal()) {

            // Overrides the container's width on each bind, so the template card has the same cap
            // as text bubbles.
            ViewGroup vg = (ViewGroup) ViewHolder.get(R.id.notice_container, convertView);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) vg.getLayoutParams();
            params.width = maxWidth;
            vg.setLayoutParams(params);

            displayNoticeItem(item, msgbody, content, image, link, title, listview, convertView);

        } else if (itemViewType == ChatItemViewType.TYPE_SYS_TPL_ONE.ordinal() || itemViewType == ChatItemViewType.TYPE_TEXT_LEFT.ordinal()
                || itemViewType == ChatItemViewType.TYPE_TEXT_RIGHT.ordinal()) {
            // For outgoing text this is the raw message type; incoming normal text is routed to
            // template-one or plain text layouts.
            final int msgType = item.getMsgType();
            // 处理点击复制
            content.setOnClickListener(this);
            content.setTag(R.id.tag_item_msg_position, position);

            // These system types render their link phrases as styled HTML through toHtml, and keep
            // the click listener so taps reach the action listener.
            if (msgType == MessageType.TYPE_XT_CAJIAN.ordinal()
                    || msgType == MessageType.TYPE_XT_LINGDI.ordinal()
                    || msgType == MessageType.TYPE_XT_XINGCHENG.ordinal()) {
                content.setText(toHtml(item));
            } else if (msgType == MessageType.TYPE_TEXT_CHAJIAN.ordinal()) {

                Drawable drawable = mContext.getResources().getDrawable(R.drawable.meet_icon_location);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                // Worked example: body "hi" becomes "hi\n" (length 3), and temp is "hi\n" plus the
                // four-character token (length 7). The icon span replaces indices 3 to 7, and the
                // grey color applies from 7 to the end.
                msgbody += "\n";
                String temp = msgbody + "[擦肩]";
                SpannableStringBuilder ssb = new SpannableStringBuilder(msgbody + "[擦肩]请点击查看我们的相遇轨迹");
                ImageSpan imgSpan = new ImageSpan(drawable);
                ssb.setSpan(imgSpan, msgbody.length(), temp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")) ,temp.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                content.setText(ssb);

            } else {
                // Plain text is drawn with emoji substitution. Its click listener is removed, so
                // only the context menu stays active on these rows.
                if (content instanceof EmotionTextView) {
                    ((EmotionTextView) content).setEmojText(item.getMsgbody(), 28);
                }
                content.setOnClickListener(null);
            }
            mContext.registerForContextMenu(content);
        } else if (itemViewType == ChatItemViewType.TYPE_IMG_LEFT.ordinal()
                || itemViewType == ChatItemViewType.TYPE_IMG_RIGHT.ordinal()) {

            // Strips an <image> marker at either end. A body that is not already an http URL is
            // treated as a file name on the media server.
            msgbody = msgbody.replaceAll("^<image>|<image>$", "");
            // 判断msgbody拼接为服务器文件名
            if (!msgbody.startsWith("http")) {
                msgbody = "http://chat-media.example:5010/img/" + msgbody;

            }

            // The URL tag stops a recycled view from reloading the image it already shows, which
            // avoids flicker while scrolling.
            if (!msgbody.equals((String) image.getTag(R.id.tag_img_url))) {
                ImageLoader.getInstance().displayImage(msgbody, image, ImageDisplayOption.defaultOptions);
                image.setTag(R.id.tag_img_url, msgbody);
            }

            image.setOnClickListener(this);
            image.setTag(R.id.tag_item_msg_position, position);
            // 处理保存图片选项
            mContext.registerForContextMenu(image);
        } else if (itemViewType == ChatItemViewType.TYPE_EMOJ_LEFT.ordinal()
                || itemViewType == ChatItemViewType.TYPE_EMOJ_RIGHT.ordinal()) {

            // Only this fixed set of sticker names is played as an animated GIF from assets. Every
            // other body must be a key of EmotionMap.textToPng, which supplies a static image
            // resource.
            if (item.getMsgbody().matches(
                    "\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]")) {
                setGif(gif, gifUrl, item.getMsgbody());
            } else {

                gif.setImageResource(EmotionMap.textToPng.get(item.getMsgbody()));
            }

            // The sticker view gets a position tag and a context menu, but no click listener.
            gif.setTag(R.id.tag_item_msg_position, position);

            mContext.registerForContextMenu(gif);

        } else if (itemViewType == ChatItemViewType.TYPE_VOICE_LEFT.ordinal()
                || itemViewType == ChatItemViewType.TYPE_VOICE_RIGHT.ordinal()) {

            RelativeLayout voicelPanel = ViewHolder.get(R.id.content_panel, convertView);

            initVoiceItem(position, convertView, item, during, read,
                    voicelPanel);

        } else if (itemViewType == ChatItemViewType.TYPE_LOCATION_LEFT.ordinal()
                || itemViewType == ChatItemViewType.TYPE_LOCATION_RIGHT.ordinal()) {
            // A body with fewer than three "#geo$" parts throws here and the error is ignored, so
            // the row keeps whatever the recycled view showed before.
            try {
                // 将msgbody进行分割
                String addr = msgbody.split("#geo\\$")[2];
                location.setText(addr);
                image.setTag(R.id.tag_item_msg_position, position);
                image.setOnClickListener(this);

                mContext.registerForContextMenu(image);
            } catch (Exception e) {

            }

        } else if (itemViewType == ChatItemViewType.TYPE_SYS_TIP.ordinal()) {
            content.setText(msgbody);
        } else {
            // Reached for TYPE_UNSUPPORT rows, which use the incoming text layout.
            content.setText("你的版本暂不支持此信息,请升级后查看");
        }
        return convertView;
    }

    /**
     * Fills a template card from the ext JSON, parsed again on every bind. Templates two to five
     * read data.get(0), so those notices need at least one entry. Changes to the parsed object are
     * never saved back to the ChatDb.
     */
    public void displayNoticeItem(final ChatDb item, String msgbody, TextView content, ImageView image, TextView link, TextView title, ListView listview, View convertView) {
        final XTMessage xtm = JSON.parseObject(item.getExtJSON(), XTMessage.class);
        View itemView = convertView.findViewById(R.id.notice_container);
        // Template one is routed to the plain text layout by getItemViewType, so this branch and
        // the final else only apply if that mapping changes.
        if (xtm.getTemplate() == XTMessage.Notice.TemeplateType.TYPE_ONE.getValue()) {
            content.setText(msgbody);
        } else if (xtm.getTemplate() == XTMessage.Notice.TemeplateType.TYPE_TWO.getValue()) {
            final XTMessage.Notice notice = xtm.getData().get(0);
            content.setText(notice.getContent());
            link.setText(notice.getJumptitle());
            title.setText(notice.getTitle());
        } else if (xtm.getTemplate() == XTMessage.Notice.TemeplateType.TYPE_THREE.getValue()) {
            final XTMessage.Notice notice = xtm.getData().get(0);
            link.setText(notice.getJumptitle());
            content.setText(notice.getContent());

            // Most land and meet types use fixed icons; any other type loads the notice's own
            // image URL.
            int type = notice.getType();
            if (type == XTMessage.Notice.Type1.TYPE_ROB_LAND_INVITE.getValue()) {
                image.setImageResource(R.drawable.icon_xiaotong_information_trap);
            } else if (type == XTMessage.Notice.Type1.TYPE_DUG_LAND_INVITE.getValue()) {
                image.setImageResource(R.drawable.icon_xiaotong_information_trap);
            } else if (type == XTMessage.Notice.Type1.TYPE_LAND_VISIT.getValue()) {
                image.setImageResource(R.drawable.icon_xiaotong_information_trap);
            } else if (type == XTMessage.Notice.Type1.TYPE_DUG_LAND_IN.getValue()) {
                image.setImageResource(R.drawable.icon_xiaotong_information_trap);
            } else if (type == XTMessage.Notice.Type1.TYPE_MEET.getValue()) {
                image.setImageResource(R.drawable.square_icon_meet);
            } else if (type == XTMessage.Notice.Type1.TYPE_PLAIN.getValue()) {
                image.setImageResource(R.drawable.square_icon_schedule);
            } else if (type == XTMessage.Notice.Type1.TYPE_PLAIN_ADD.getValue()) {
                image.setImageResource(R.drawable.square_icon_schedule);
            } else if (type == XTMessage.Notice.Type1.TYPE_ROB_LAND_DEAD.getValue()
                    || type == XTMessage.Notice.Type1.TYPE_DUG_LAND_DEAD.getValue()
                    || type == XTMessage.Notice.Type1.TYPE_LAND.getValue()
                    || type == XTMessage.Notice.Type1.TYPE_LAND_NEW_SLAVE.getValue()) {
                image.setImageResource(R.drawable.icon_xiaotong_information_trap);
            } else {
                ImgLoader.display(image, notice.getImg());
            }
        } else if (xtm.getTemplate() == XTMessage.Notice.TemeplateType.TYPE_FOUR.getValue()) {
            final XTMessage.Notice notice = xtm.getData().get(0);
            title.setText(notice.getTitle());
            content.setText(notice.getContent());
            link.setText(notice.getJumptitle());
            ImgLoader.display(image, notice.getImg());
        } else if (xtm.getTemplate() == XTMessage.Notice.TemeplateType.TYPE_FIVE.getValue()) {
            // In template five the first entry is the header card. It is removed from the parsed
            // list, so the inner list shows only the remaining entries.
            final XTMessage.Notice notice = xtm.getData().get(0);
            title.setText(notice.getTitle());
            ImgLoader.display(image, notice.getImg());
            xtm.getData().remove(0);
            // If the layout has a link view, the listener attached below replaces this header
            // listener, and that one reads data.get(0) after the removal.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BaseWebViewActivity.class);
                    intent.putExtra("url", notice.getUrl());
                    intent.putExtra("title", notice.getTitle());
                    mContext.startActivity(intent);
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    XTMessage.Notice item = (XTMessage.Notice) ((ArrayAdapter) listview.getAdapter()).getItem(position);
                    Intent intent = new Intent(mContext, BaseWebViewActivity.class);
                    intent.putExtra("url", item.getUrl());
                    intent.putExtra("title", item.getTitle());
                    mContext.startActivity(intent);
                }
            });

            // The inner adapter uses the parsed list directly, so each bind creates a fresh list
            // and adapter for that row.
            listview.setAdapter(new ArrayAdapter<XTMessage.Notice>(mContext, R.layout.item_msg_xt_notice_item, xtm.getData()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.item_msg_xt_notice_item, null);
                    }
                    ImageView img = ViewHolder.get(R.id.image, convertView);
                    TextView text = ViewHolder.get(R.id.title, convertView);
                    final XTMessage.Notice item = getItem(position);
                    text.setText(item.getContent());
                    ImgLoader.display(img, item.getImg());
                    return convertView;
                }
            });
        } else {
            content.setText(msgbody);
        }

        // A tap on the card picks a target by the first notice's type. Types that leave intent
        // null open nothing.
        if (link != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XTMessage.Notice notice = xtm.getData().get(0);
                    Intent intent = null;
                    int type = notice.getType();
                    if (type == XTMessage.Notice.Type1.TYPE_SELF_DEF.getValue()) {
                        intent = new Intent(mContext, BaseWebViewActivity.class);
                        intent.putExtra("url", notice.getUrl());
                        intent.putExtra("title", notice.getTitle());
                    } else if (type == XTMessage.Notice.Type1.TYPE_FEEDBACK.getValue()
                            || type == XTMessage.Notice.Type1.TYPE_HOT_WORLD_ADD.getValue()) {

                    } else if (type == XTMessage.Notice.Type1.TYPE_HOT_WORLD_DELETE.getValue()) {
                        intent = new Intent(mContext, ProtocolActivity.class);
                    } else if (type == XTMessage.Notice.Type1.TYPE_MEET.getValue()) {
                        // Meet notices leave the chat screen: the current activity is finished
                        // after the meet screen starts, and the method returns before the shared
                        // start call.
                        intent = new Intent(mContext, CajianActivity.class);
                        mContext.startActivity(intent);
                        mContext.finish();
                        return;
                    } else if (type == XTMessage.Notice.Type1.TYPE_LAND_VISIT.getValue()) {
                        intent = new Intent(mContext, MyRegionRecordActivity.class).putExtra("visit", true);
                        intent.putExtra("action", "rob");
                    } else if (type == XTMessage.Notice.Type1.TYPE_DUG_LAND_IN.getValue()) {
                        intent = new Intent(mContext, MyRegionRecordActivity.class).putExtra("visit", true);
                        intent.putExtra("action", "dug");
                    } else if (type == XTMessage.Notice.Type1.TYPE_PLAIN.getValue()) {

                    } else if (type == XTMessage.Notice.Type1.TYPE_PLAIN_ADD.getValue()) {
                        intent = new Intent(mContext, FootTravelActivity.class);
                        intent.putExtra("userId", UserConfig.getInstance().getUserId());
                    } else if (type == XTMessage.Notice.Type1.TYPE_REPORT.getValue()) {
                        intent = new Intent(mContext, ProtocolActivity.class);
                    } else if (type == XTMessage.Notice.Type1.TYPE_WELCOME.getValue()) {

                    } else if (XTMessage.Notice.Type1.TYPE_GET_COIN.getValue() == type) {
                        intent = new Intent(mContext, FriendListActivity.class);
                        intent.putExtra("action", "give");
                        intent.putExtra("game", "抢领地");
                        intent.putExtra("action", "give");
                    } else if (XTMessage.Notice.Type1.TYPE_GIVE_COIN.getValue() == type) {
                        intent = new Intent(mContext, CoinRecordActivity.class);
                    } else if (XTMessage.Notice.Type1.TYPE_DUG_LAND_DEAD.getValue() == type
                            || XTMessage.Notice.Type1.TYPE_ROB_LAND_DEAD.getValue() == type
                            || XTMessage.Notice.Type1.TYPE_LAND_NEW_SLAVE.getValue() == type) {
                        // The notice id is passed as a string extra, and the chat activity is
                        // finished so the land info screen replaces it.
                        String id = String.valueOf(notice.getId());
                        intent = new Intent(mContext, LandInfoActivity.class);
                        intent.putExtra("landId", id);
                        mContext.finish();
                    } else if (XTMessage.Notice.Type1.TYPE_ROB_LAND_INVITE.getValue() == type) {
                        intent = new Intent(mContext, LandMainActivity.class);
                        // Invite notices pass the peer's account to LandMainActivity so it can act
                        // on that user's invitation.
                        intent.putExtra("EXTR_INVITE_USER_ID", item.getUserAccount());
                    } else if (XTMessage.Notice.Type1.TYPE_LAND.getValue() == type) {
                        intent = new Intent(mContext, LandMainActivity.class);
                    } else if (XTMessage.Notice.Type1.TYPE_DUG_LAND_INVITE.getValue() == type) {
                        intent = new Intent(mContext, LandMainActivity.class);
                        intent.putExtra("EXTR_INVITE_USER_ID", item.getUserAccount());
                    }
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * Both phrases become the same blue, underlined "立即查看" text in the rendered HTML.
     */
    public Spanned toHtml(final ChatDb item) {
        return Html.fromHtml(item.getMsgbody().replaceAll("立即查看|立即前往", "<font color='#1E88E5'><u>立即查看</u></font>"));
    }

    public int getCurrentPlayingPos() {
        return currentPlayingPos;
    }

    public void setCurrentPlayingPos(int currentPlayingPos) {
        this.currentPlayingPos = currentPlayingPos;
    }

    /**
     * Binds one voice row. The animation follows currentPlayingPos and bIsVoicePlaying, the unread
     * dot follows isPlay, and the bubble width follows the duration.
     */
    public void initVoiceItem(final int position, View convertView, ChatDb item,
                              TextView during, View read, RelativeLayout voicelPanel) {

        VoiceImageView viv = ViewHolder.get(R.id.voice, convertView);
        // The tag is keyed by message id, not position, so it stays the same across recycling.
        viv.setTag("viv" + item.getId());
        if (currentPlayingPos == position) {
            if (bIsVoicePlaying) {
                viv.playAnimate();
            }
        } else {
            viv.stopAnimate();
        }

        viv.setDirection(getItemDirection(position));
        // 解析数据库json
        int duration = item.getExtJSONObject().optInt("duration");
        during.setText(duration + "''");

        read.setVisibility(item.getIsPlay() == 1 ? View.GONE : View.VISIBLE);

        // 根据音频长度调整宽度
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) voicelPanel
                .getLayoutParams();
        lp.width = Utils.dip2px(mContext, duration * 2 + 60);
        voicelPanel.setLayoutParams(lp);

        voicelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            synchronized public void onClick(View view) {
                // A second tap on the clip that is playing stops it. A tap on any other row stops
                // the current clip, then plays the new one.
                if (position == currentPlayingPos && bIsVoicePlaying) {
                    stopPlay();
                    return;
                }
                // 重置
                stopPlay();
                currentPlayingPos = position;
                playVoice(item);
            }
        });
        voicelPanel.setTag(R.id.tag_item_msg_position, position);

        mContext.registerForContextMenu(voicelPanel);

    }

    /**
     * Stops the player, stops the animation on the playing row if that row is on screen, and
     * clears the position. Calling it when nothing is playing is harmless, apart from needing
     * listview to be set.
     */
    public void stopPlay() {
        if (splayer != null) {
            splayer.stop();
        }

        // Maps an adapter position to a child index. For example, position 12 with one header and
        // first visible position 10 gives child 3. An off-screen row returns null, so there is no
        // animation to stop.
        View itemView = listview.getChildAt(currentPlayingPos
                - listview.getFirstVisiblePosition()
                + listview.getHeaderViewsCount());

        if (itemView != null) {
            VoiceImageView voiceImageView = (VoiceImageView) itemView.findViewById(R.id.voice);
            if (voiceImageView != null) {
                voiceImageView.stopAnimate();
            }
        }
        currentPlayingPos = -1;
    }

    /**
     * Shows the send state and decides whether the timestamp header appears above this row.
     */
    private void setMsgStatus(int position, ChatDb item, ProgressBar status, TextView time) {

        status.setVisibility(View.GONE);
        status.setTag(R.id.tag_item_msg_position, position);
        switch (item.getMsgStatus()) {
            case MSG_STATUS_ERROR:
                status.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.msg_wait_1));
                status.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.msg_wait_1));
                status.setOnClickListener(this);
                status.setVisibility(View.VISIBLE);
                break;
            case MSG_STATUS_NORMAL:
                status.setVisibility(View.GONE);
                break;
            case MSG_STATUS_WAIT:
                status.setOnClickListener(null);
                status.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.animation_msg_wait));
                status.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.animation_msg_wait));
                status.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The time is formatted to a string here and then given to DataUtil.toFriendlyTime, so
        // that method receives this string format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        time.setText(DataUtil.toFriendlyTime(sdf.format(new Date(item.getMsgtime()))));

        // The first row never shows a timestamp. Later rows show one only when
        // DataUtil.compareTimeSpace returns false for the previous row's time and this row's time.
        if (position == 0)
            time.setVisibility(View.GONE);
        else {
            if (DataUtil.compareTimeSpace(messages.get(position - 1).getMsgtime(), item.getMsgtime()))
                time.setVisibility(View.GONE);
            else
                time.setVisibility(View.VISIBLE);
        }

        // Incoming messages never show the retry indicator, even when stored with error status.
        if (MessageDirection.Left.value().equals(item.getTypedir())
                && item.getMsgStatus() == MSG_STATUS_ERROR) {
            status.setVisibility(View.GONE);
        }

    }

    /**
     * Outgoing rows use the signed-in user's photo; the layout's avatar must be an ImageView.
     * Incoming rows use the peer's photo, or the message's own photo when the peer has none, drawn
     * through XTAvatarView.
     */
    private void showAvatar(int position, ChatDb item, View avatar) {
        if (MessageDirection.Right == getItemDirection(position)) {
            String myPhotoUrl = UserConfig.getInstance(mContext).getUserPhotoUrl();
            ImgLoader.displayAvatar(((ImageView) avatar), myPhotoUrl);
            avatar.setTag(R.id.tag_img_url, myPhotoUrl);
        } else {
            String fromImg = user.getUserPhotoId();
            if (TextUtils.isEmpty(fromImg)) {
                fromImg = item.getFromImg();

            }
            // These two accounts are drawn without authoType.
            if ("1".equals(item.getUserAccount()) || "29110".equals(item.getUserAccount())) {
                ((XTAvatarView) avatar).setAvatar(fromImg);
            } else {
                ((XTAvatarView) avatar).setAvatar(fromImg, authoType);
            }
            avatar.setTag(R.id.tag_img_url, fromImg);
        }
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Opens the peer's profile from an incoming avatar and the user's own profile from
                // an outgoing one.
                intent.putExtra("friendId",
                        MessageDirection.Left.value().equals(item.getTypedir()) ? user.getUserId() : UserConfig.getInstance(mContext).getUserId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Decodes a new GifDrawable from the asset path on each bind. If the asset cannot be opened,
     * the error is only printed and the view keeps its old image.
     */
    private void setGif(GifImageView gif, String gifUrl, String msgbody) {
        try {
            InputStream in = mContext.getAssets().open(gifUrl);
            gifDrawable = new GifDrawable(in);
            gif.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the clicked view and its position tag to the listener. A view without that tag would
     * fail on the Integer unboxing, so every view given this listener is tagged first.
     */
    @Override
    public void onClick(View view) {

        if (onItemActionListener != null) {
            onItemActionListener.onClick(view, (Integer) view
                    .getTag(R.id.tag_item_msg_position));
        }

    }

    /**
     * Plays a voice message. The body is first tried as a direct path, then as a name inside the
     * voice directory with ".spx" added. If neither file exists, the clip is downloaded and
     * playVoice is called again on success.
     */
    public void playVoice(final ChatDb item) {
        String msgbody = item.getMsgbody();
        File voice = new File(msgbody);
        if (!voice.exists()) {
            voice = new File(FileAccessUtils.getVoicePath(), msgbody + ".spx");
        }

        if (voice.exists()) {
            bIsVoicePlaying = true;

            splayer.play(voice.getAbsolutePath(), new SpeexPlayer.OnPlayListener() {
                // Records whether this clip was unplayed before it started; only then does
                // autoPlay continue to the next message.
                boolean bAutoPlay = false;

                @Override
                public void onPlayStart() {

                    // Marks the clip as played and saves it before the UI refresh, so the unread
                    // dot disappears on the next bind.
                    bAutoPlay = item.getIsPlay() == 0;
                    item.setIsPlay(1);
                    item.update(item.getId());

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVoicePlayStart(item);
                            item.setIsRead(1);
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onPlayEnd() {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onVoicePlayEnd(item);
                        }
                    });
                }

                // stopPlay resets currentPlayingPos to -1, so autoPlay sets it again when it finds
                // a next clip.
                private void onVoicePlayEnd(ChatDb position) {
                    bIsVoicePlaying = false;
                    stopPlay();
                    autoPlay(position);
                }

                // Runs on the UI thread because onPlayEnd posts it there, so the 100ms sleep
                // pauses the UI thread. It scans a snapshot of the list for the first incoming
                // message with a larger id. It plays that message only if it is an unplayed voice,
                // and it stops scanning at the first incoming message either way.
                private void autoPlay(final ChatDb msg) {
                    if (MessageDirection.Left.value().equals(msg.getTypedir()) && bAutoPlay) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                        List<ChatDb> temp = (List<ChatDb>) messages.clone();
                        int pos = 0;
                        // 只处理下一条收到的消息：未播放的语音则自动播放
                        while (pos < temp.size()) {
                            ChatDb cd = temp.get(pos);
                            // Example: if id 5 has just finished, 6 is outgoing and 7 is incoming
                            // text, the scan stops at 7 and nothing plays.
                            if (cd.getId() > msg.getId()
                                    && MessageDirection.Left.value().equals(cd.getTypedir())) {
                                if (cd.getMsgType() == MessageType.TYPE_VOICE.ordinal()
                                        && cd.getIsPlay() == 0) {
                                    currentPlayingPos = pos;
                                    playVoice(cd);
                                }
                                break;
                            }
                            pos++;
                        }
                    }
                }


                // Uses the same position-to-child mapping as stopPlay. A row that is off screen
                // gets its animation from initVoiceItem when it is bound again.
                private void onVoicePlayStart(ChatDb msg) {
                    View itemView = listview.getChildAt(currentPlayingPos
                            - listview.getFirstVisiblePosition()
                            + listview.getHeaderViewsCount());

                    if (itemView != null) {
                        VoiceImageView voiceImageView = (VoiceImageView) itemView.findViewById(R.id.voice);
                        if (voiceImageView != null) {
                            voiceImageView.playAnimate();
                        }

                    }

                }

                @Override
                public void onPlayCancel() {
                    bIsVoicePlaying = false;
                }
            });

        } else {
            // Messages in error status are not downloaded, and a missing network only shows a
            // toast.
            if (item.getMsgStatus() != MSG_STATUS_ERROR) {

                if (!Utils.getInstance().isNetworkAvailable(mContext)) {

                    Utils.getInstance().showTextToast("网络未连接", mContext);

                } else if (isInVoiceDir(voice)) {

                    // MSG_STATUS_WAIT shows the spinner while downloading, and MSG_STATUS_NORMAL
                    // clears it on success.
                    item.setMsgStatus(MSG_STATUS_WAIT);
                    notifyDataSetChanged();

                    HttpUtils http = new HttpUtils();

                    http.download(item.getFileUrl(), voice.getAbsolutePath(),
                            true, false, new RequestCallBack<File>() {

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    item.setMsgStatus(MSG_STATUS_NORMAL);
                                    notifyDataSetChanged();
                                    // After the download, playback starts only when the player is
                                    // not already playing.
                                    if (splayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                        playVoice(item);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failed download is only logged, and the message keeps the
                                    // wait status set above.
                                    LogUtil.d(error.toString() + msg);

                                }
                            });
                }
            }
        }
    }


    /**
     * Compares canonical paths against the voice directory plus a separator, so a neighbouring
     * folder whose name starts with the same text does not match. If either path cannot be
     * resolved, it returns false.
     */
    private boolean isInVoiceDir(File file) {
        try {
            String base = new File(FileAccessUtils.getVoicePath(), ".").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resends one message on a background thread, then updates the row at the given adapter
     * position. On success it also updates the stored conversation and notifies listeners through
     * a broadcast.
     */
    class ReSendAsyncTask extends AsyncTask<String, Integer, Object> {

        private int msgid = -1;
        private Context resendContext;
        private ChatDb chat;

        /**
         * A negative position leaves msgid at -1. The position must still index the intended row
         * in messages when onPostExecute runs.
         */
        public ReSendAsyncTask(Context context, int msg_position, ChatDb pchat) {
            if (msg_position >= 0) {
                msgid = msg_position;
            }
            resendContext = context;
            chat = pchat;
        }

        @Override
        protected Object doInBackground(String... params) {
            // A new sequence number is assigned before each attempt, so the resend is sent as a
            // new message.
            chat.setMsgseq(SameWayApplication.getMessageSequence());
            // 发送信息
            boolean sendflag = IMManager.getInstance(resendContext).sendMessage(chat, true);
            if (sendflag) {
                // 存储最近会话
                ConversationDb conversation = new ConversationDb();
                conversation.setUserId(chat.getMyAccount());
                conversation.setFriendId(chat.getUserAccount());
                conversation.setCovContent(chat.getMsgbody());
                conversation.setCovTime(DataUtil.sdf.format(new Date(chat.getMsgtime())));
                conversation.setUnreadCount(0);
                conversation.setCovType("0");
                if ("1".equals(chat.getUserAccount())) {
                    conversation.setCovType("10");
                }
                conversation.setUserName(user.getUserName());
                conversation.setCovPhoto(user.getUserPhotoId());
                conversation.saveOrUpdateCov(conversation);
                // 发送修改会话广播
                resendContext.sendBroadcast(new Intent("com.lanvotia.sameway.COVREFACTION"));
                return "success";
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the UI thread. The row is first marked waiting and saved, whatever the
            // result of the send.
            final ChatDb temp = messages.get(msgid);
            // 此处更新message数据
            temp.setMsgStatus(MSG_STATUS_WAIT);
            temp.saveOrUpdate();

            if (result == null) {

                final ChatDb tmp = messages.get(msgid);
                // After a failed send, retries are handed to IMResendManager. handle() resends
                // and, on success, saves the normal status and asks ChatActivity to refresh.
                // onSignal marks the row as an error.
                IMResendManager.resend(new IMResendManager.ResendTask() {
                    @Override
                    public boolean handle() {
                        boolean result = IMManager.getInstance(mContext).sendMessage(tmp, true);
                        if (result) {
                            tmp.setMsgStatus(MSG_STATUS_NORMAL);
                            tmp.saveOrUpdate();
                            messages.set(msgid, tmp);
                            if (mContext instanceof ChatActivity) {
                                ((ChatActivity) mContext).refreshMessageResendStatus();
                            }
                        }
                        return result;
                    }

                    @Override
                    public void onSignal() {
                        tmp.setMsgStatus(MSG_STATUS_ERROR);
                        tmp.saveOrUpdate();
                    }
                });
            } else {
                // 发送成功，更改数据库中存储内容
                ContentValues values = new ContentValues();
                values.put("msgStatus", MSG_STATUS_NORMAL);
                DataSupport.update(ChatDb.class, values, chat.getId());
                chat.setMsgStatus(MSG_STATUS_NORMAL);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Receives the clicked view and the adapter position read from its tag.
     */
    public interface onItemActionListener {
        void onClick(View view, int position);
    }

}
