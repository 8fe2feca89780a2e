/*
 * Handles traffic pushed by the server over the connection that IMManager.connect opens, turning
 * it into stored records and UI signals. Text messages become a ChatDb row plus a ConversationDb
 * summary, which is filed as a regular, system or grouped stranger conversation. The app is then
 * told through broadcasts when it is on top, and through a notification otherwise. Group messages
 * are stored as MutilChatDB rows and broadcast only to an open group chat showing that group.
 * Notify type 0 forces a re-login and drops the connection on the main thread; type 1 is handed to
 * IMPushMessage.
 */
package com.lanvotia.sameway.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.message.ChatActivity;
import com.lanvotia.sameway.activity.square.myroute.ChatMutilActivity;
import com.lanvotia.sameway.im.imclient.AckRequest;
import com.lanvotia.sameway.im.imclient.GroupMsgRequest;
import com.lanvotia.sameway.im.imclient.MessageListener;
import com.lanvotia.sameway.im.imclient.NotifyRequest;
import com.lanvotia.sameway.im.imclient.TextRequest;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.MessageDirection;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.MutilChatDB;
import com.lanvotia.sameway.model.StrangerCovDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Constants;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 监听服务器响应并做出相应回应
 *
 */
public class IMMessageListener implements MessageListener {

    private Context mContext;
    /**
     * Bound to the context's main looper, so work posted here runs on the UI thread, not on the
     * thread that calls the handlers.
     */
    private Handler       handler;

    public IMMessageListener(Context mContext) {
        this.mContext = mContext;
        handler = new Handler(mContext.getMainLooper());
    }

    /**
     * 普通信息
     *
     * @param textRequest
     */
    @Override
    public void messageHandler(TextRequest textRequest) throws Exception {
        int seq = textRequest.getSeq();
        // The sequence is saved before processing, and IMManager.connect passes the saved value to
        // the next connection.
        SameWayApplication.saveReceiveSequence(seq);
        String extImage = textRequest.getFromImage();
        String userAccount = textRequest.getFromUser();
        // The recipient becomes myAccount and the sender becomes userAccount, while the server's
        // sid is stored as the message uuid.
        handlerMessage(mContext, textRequest.getToUser(), textRequest.getContent(), userAccount, textRequest.getTs(), textRequest.getSid(), seq, textRequest.getFromNick(), extImage,textRequest.getType(),textRequest.getExtJson());
    }

    /**
     * 群消息
     * @param groupMsgRequest
     */
    @Override
    public void groupMsgHandler(GroupMsgRequest groupMsgRequest) throws Exception {
        // Incoming group messages are stored on the left side, owned by the current user id, with
        // status 0.
        MutilChatDB muc = new MutilChatDB();
        muc.setMyUser(UserConfig.getInstance(mContext).getUserId());
        muc.setFromUser(groupMsgRequest.getFromUser());
        muc.setFromImage(groupMsgRequest.getFromImage());
        muc.setFromNick(groupMsgRequest.getFromNick());
        muc.setMsgTime(groupMsgRequest.getTs());
        muc.setLocalMsgtime(System.currentTimeMillis());
        muc.setMsgBody(groupMsgRequest.getContent());
        muc.setTypeDir("left");
        muc.setGroupId(groupMsgRequest.getGroupId());
        muc.setMsgStatus(0);
        // Saved whether or not the group screen is open, so messages received in the background
        // are kept.
        muc.save();
        boolean isLauncher = Utils.getInstance().isActivityLauncher(mContext, "com.lanvotia.sameway.activity.square.myroute.ChatMutilActivity");
        // The broadcast goes out only when ChatMutilActivity is running and its static groupId
        // equals this message's group.
        if(isLauncher && ChatMutilActivity.groupId.equals(groupMsgRequest.getGroupId())){
            Intent intent = new Intent("com.lanvotia.sameway.MutilChatActivity.GETMSG");
            intent.putExtra("data", muc);
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * Acknowledgements are received but ignored.
     */
    @Override
    public void ackHandler(AckRequest ackRequest) throws Exception {

    }

    /**
     * 通知:异地登录提醒或推送消息
     * @param notify
     */
    @Override
    public void notifyHandler(NotifyRequest notify) throws Exception {
        int type = notify.getType();
        final String tip = notify.getTip();
        // Type 0 shows the re-login dialog and then stops the connection, both on the main looper.
        if (type == 0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    RequestCallBackChild.showDialogForReLogin(tip);
                    LogUtil.f("", "别的设备登录,强制退出用户");
                    // Stopping the connection sets IMManager's connector to null, so later sends
                    // try to reconnect.
                    IMManager.getInstance(mContext).stopConnect();

                }
            });
        } else if (1 == type) {
            // Type 1 passes only the tip text on, using the application context.
            IMPushMessage.handlerMessage(notify.getTip(), SameWayApplication.getContext());

        }
    }

    /**
     * Builds and stores one incoming text message and its conversation summary, then alerts the
     * UI; it is static, so code that receives messages by other routes can call it.
     */
    public static void handlerMessage(Context mContext, String myAccount, String msgContent, String userAccount, long msgTime,
                                       String uuid, int msgseq, String fromName, String fromImage, int type, JSONObject extJSON) {
        ChatDb msg = new ChatDb();
        msg.setMyAccount(myAccount);
        msg.setMsgbody(msgContent);
        msg.setUserAccount(userAccount);
        msg.setMsgtime(msgTime);
        msg.setLocalMsgtime(System.currentTimeMillis());
        msg.setUuid(uuid);
        msg.setTypedir(MessageDirection.Left.value());
        msg.setMsgseq(msgseq);
        msg.setFromName(fromName);
        msg.setFromImg(fromImage);
        // A missing extension is stored as an empty JSON object, so addSystemTip can always parse
        // it.
        msg.setExtJSON((extJSON==null?new JSONObject():extJSON).toString());
        msg.setMsgType(type);
        // For voice, the body keeps only the part after the last slash and the full content
        // becomes the file URL, e.g. "voice/abc.amr" gives body "abc.amr".
        if(type==MessageType.TYPE_VOICE.ordinal()&&!TextUtils.isEmpty(msgContent)) {
            msg.setMsgbody(msgContent.substring(msgContent.lastIndexOf("/")+1));
            msg.setFileUrl(msgContent);
        }
        boolean isLauncher = Utils.getInstance().isActivityLauncher(mContext, "com.lanvotia.sameway.activity.message.ChatActivity");
        ConversationDb c1 = new ConversationDb();
        c1.setUserId(myAccount);
        c1.setFriendId(userAccount);
        // Voice, image and location get placeholder preview text, and the overwritten msgContent
        // is reused later for the notification text.
        if (type == MessageType.TYPE_VOICE.ordinal()) {
            msgContent = "[语音]";
        } else if (type == MessageType.TYPE_IMAGE.ordinal()) {
            msgContent = "[图片]";
        } else if (type == MessageType.TYPE_LOCATION.ordinal()) {
            msgContent = "[位置]";
        }
        c1.setCovContent(msgContent);
        c1.setCovTime(DataUtil.sdf.format(new Date(msgTime)));
        //对方
        if (isLauncher && ChatActivity.friendjid.equals(userAccount)) {
            c1.setUnreadCount(0);
        } else {
            c1.setUnreadCount(1);
        }
        c1.setUserName(fromName);
        c1.setCovPhoto(fromImage);
        //系统分配消息
        if ("1".equals(userAccount)) {
            c1.setCovType("10");
        } else if ("29110".equals(userAccount)) {
            c1.setCovType("29110");
        } else {
            // Looks for an existing regular conversation (covType "0") between these two accounts.
            List<ConversationDb> listcov = DataSupport.where("covType = ? and userId = ? and friendId = ?","0", c1.getUserId(), c1.getFriendId()).find(ConversationDb.class);
            // With a regular conversation present, the stranger row is removed and the covType
            // "70" summary is rebuilt from what remains: the newest row gives the "name:content"
            // preview, and unread counts are summed, e.g. rows with 2 and 3 unread give 5.
            if(listcov.size()>0) {
                //删除陌生人会话表对应会话
                DataSupport.deleteAll(StrangerCovDB.class, "userId = ? and friendId = ?", c1.getUserId(), c1.getFriendId());
                mContext.sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));
                //对陌生人消息会话更新重要字段
                List<StrangerCovDB> scdList = DataSupport.where("userId = ?", c1.getUserId()).order("covTime desc").find(StrangerCovDB.class);
                String scdStr="";
                int unReadCount = 0;
                for(int i=0;i<scdList.size();i++){
                    if(i==0) scdStr=scdList.get(0).getUserName()+":"+scdList.get(0).getCovContent();
                    unReadCount+=scdList.get(i).getUnreadCount();
                }
                ConversationDb cdb = new ConversationDb();
                cdb.setUnreadCount(unReadCount);
                cdb.setCovContent(scdStr);
                cdb.updateAll("covType = ? and userId = ? and friendId = ?", "70", c1.getUserId(), c1.getUserId());
            }
            // Any sender not followed, except "29110", gets the location tips added by
            // addSystemTip.
            if (!SameWayApplication.staticUserFollowMap.containsKey(userAccount) && !("29110".equals(userAccount))){
                addSystemTip(myAccount, userAccount, fromName, msg);
            }
            // A first message from a sender who is not followed becomes a stranger row, and c1 is
            // rewritten as the shared "70" summary whose friendId is the user's own account.
            if (listcov.size()<=0&&!SameWayApplication.staticUserFollowMap.containsKey(userAccount) && !("29110".equals(userAccount))) {
                StrangerCovDB scdb = new StrangerCovDB();
                scdb.saveSctByCt(scdb, c1);
                mContext.sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));
                c1.setCovType("70");
                c1.setUserName("陌生人消息");
                c1.setCovContent(fromName+": "+ msgContent);
                c1.setFriendId(myAccount);
            }else{
                c1.setCovType("0");
            }

        }
        // The message is saved before the conversation, and both are saved before any broadcast,
        // so receivers read current data.
        msg.save();
        c1.saveOrUpdateCov(c1);
        // In the foreground the app alerts and broadcasts the message itself plus refreshes for
        // the conversation list and main screen.
        if (Utils.isTopActivity(mContext)) {
            Utils.AlertMessageType(mContext);
            // 更新聊天ui
            Intent intent = new Intent("com.lanvotia.sameway.ChatActivity.GETMSG");
            intent.putExtra("data", msg);
            mContext.sendBroadcast(intent);
            // 更新ui
            Intent intentCov = new Intent("com.lanvotia.sameway.COVREFACTION");
            mContext.sendBroadcast(intentCov);
            Intent intentMain = new Intent("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
            mContext.sendBroadcast(intentMain);
        } else {
            // In the background the same refresh broadcasts go out, and a notification opens
            // MainActivity carrying the sender's id, name and image.
            String contentTitle = fromName;
            String contentText = msgContent;
            Intent intentNotic = new Intent(mContext,MainActivity.class);
            intentNotic.putExtra("flag", "message");
            intentNotic.putExtra("friendjid", userAccount);
            intentNotic.putExtra("friendname", fromName);
            intentNotic.putExtra("friendImg", fromImage);
            // 更新ui
            Intent intentCov = new Intent("com.lanvotia.sameway.COVREFACTION");
            mContext.sendBroadcast(intentCov);
            Intent intentMain = new Intent("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
            mContext.sendBroadcast(intentMain);
            if (contentText.startsWith("#geo$") && contentText.endsWith("#geo$")) {
                contentText.replace("#geo$", "");
            }
            // The checks run in order, image marker first, so text holding both an image marker
            // and a geo marker shows as an image.
            if (contentText.contains("<image>")) {
                contentText = "[图片]";
            } else if (contentText.matches(Constants.emojiALL)) {
                contentText = "[表情]";
            } else if (contentText.contains("#geo$")) {
                contentText = "[地理位置]";
            }
            // The notification content is "sender-text", with the sender also used as the title.
            String content = contentTitle + "-" + contentText;
            Utils.getInstance().showMsgNotification(intentNotic, R.drawable.ic_launcher, content, contentTitle, contentText);
        }
    }
    /**
     * Adds two right-side tip messages, but only when the extension's "type" is "8"; they are
     * saved directly with no broadcast.
     */
    public static void addSystemTip(String myAccount,String userAccount,String fromName,ChatDb msg){
        HashMap<String, String> ext = JSON.parseObject(msg.getExtJSON(), new TypeReference<HashMap<String, String>>() {
        });
        if (ext.containsKey("type")&&"8".equals(ext.get("type"))) {

            // A missing destination first swaps its whole clause for a no-destination phrase; any
            // other "null" left over, such as a missing location, then becomes a placeholder place
            // name.
            String tip=String.format("ta当前位置为%s,ta想去%s", ext.get("location"), ext.get("destination")).replace("ta想去null", "目前没有想去的地方").replace("null", "火星");

            ChatDb sysTip = ChatDb.message(fromName,
                    fromName, tip, MessageType.TYPE_TIP);
            sysTip.setUserAccount(userAccount);
            sysTip.setMyAccount(myAccount);
            sysTip.setTypedir(MessageDirection.Right.value());
            sysTip.save();
            ChatDb sys = ChatDb.message(fromName,
                    fromName, "系统提示:您可以通过对方当前位置信息及足迹动态初步判断其交友的真实性与诚意哦。", MessageType.TYPE_TIP);
            sys.setUserAccount(userAccount);
            sys.setMyAccount(myAccount);
            sys.setTypedir(MessageDirection.Right.value());
            sys.save();
        }
    }

}
