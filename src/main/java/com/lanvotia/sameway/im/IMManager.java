/*
 * Keeps one shared instant-messaging connection and sends one-to-one and group messages over it,
 * waiting for the server's reply to each. connect closes any earlier PhoneConnector and opens a
 * new one with the stored token, or the default key when no token is stored. It then registers the
 * device and attaches an IMMessageListener for incoming traffic. The two send methods stamp the
 * record with times and start a reconnect instead of sending when no connector exists. connect and
 * both send methods hold SameWayApplication.MESSAGE_LOCK, so sends and reconnects run one at a
 * time; stopConnect does not take that lock.
 */
package com.lanvotia.sameway.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.im.imclient.GroupMsgResponse;
import com.lanvotia.sameway.im.imclient.PhoneConnector;
import com.lanvotia.sameway.im.imclient.TextResponse;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.MessageDirection;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.MutilChatDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * IM服务管理类
 * <ul>
 * <ol>
 * 1 建立连接 2 发送文本消息 3 发送群消息 4 断开连接
 * </ol>
 * 
 */
public class IMManager {

    /**
     * Single shared instance, created on the first getInstance call and then reused.
     */
    private static IMManager manager;

    /**
     * Server address and port read only when connect builds a new PhoneConnector, so a change
     * takes effect on the next connect.
     */
    private String ip = "im.server.example";
    private int host = 6000;
    /**
     * Only set and read through the accessors; connect takes the account from its nickId argument
     * instead.
     */
    private String userName;// app账号
    // 未取到token时使用的默认key
    private String key = "aaaaa";

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public PhoneConnector getPhoneConnector() {
        return connector;
    }

    public void setPhoneConnector(PhoneConnector connector) {
        this.connector = connector;
    }

    /**
     * Synchronized so that two threads making the first call get the same instance; the context
     * argument is not read.
     */
    public static synchronized IMManager getInstance(Context context) {
        IMManager imManager = manager != null ? manager : new IMManager();
        manager = imManager;
        return imManager;
    }

    /**
     * Current connection; null after stopConnect, after a failed connect, or before the first
     * connect, and the send methods treat null as a cue to reconnect.
     */
    private PhoneConnector connector;

    /**
     * 连接远程服务器
     */
    public boolean connect(String nickId,Context context) {
        // Same lock as the send methods, so a reconnect cannot replace the connector while a send
        // is waiting for its response.
        synchronized (SameWayApplication.MESSAGE_LOCK) {
            // An existing connection is stopped first so at most one connector is live after this
            // call.
            if (connector != null) {
                LogUtil.f("IM", "停止原有即时通讯服务器的连接");
                connector.stopConnect();
                connector = null;
            }
            // A stored token takes priority; an empty or null token falls back to the key field.
            String tokenString = UserConfig.getInstance(SameWayApplication.getContext()).getToken();
            if(TextUtils.isEmpty(tokenString)){
                tokenString = key;
            }
            
            // 产生客户端的长连接对象并开启(新建连接)
            connector = new PhoneConnector(ip, host, nickId, tokenString);
            try {
                LogUtil.f("IM", "开始建立即时通讯服务器的连接"
                        + "connect==>ip=" + ip + "\thost=" + host + "\tfromUser="
                        + nickId + "\tkey=" + key);
                // 连接服务器
                int code = 0;
                // Waits up to 5 seconds and passes the sequence number that
                // IMMessageListener.messageHandler last saved through saveReceiveSequence.
                code = connector.connect(5 * 1000,
                        SameWayApplication.getReceiveSequence());
                // Only code 0 counts as connected; on any other code the connector is discarded
                // and false is returned, so later sends see null and reconnect.
                if (code == 0) {
                    // 呼唤连接服务器指令并返回服务器验证指令
                    connector.sendRegisterRequest(nickId, Utils.getInstance().getUUIDForSign(context), "", 1);
                    // 收到服务器传来的信息
                    connector.addMessageListener(new IMMessageListener(context));
                } else {
                    // 关闭连接
                    connector = null;
                    LogUtil.f("", "连接服务器:" + code);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during connect or registration also leaves the connector null and
                // reports failure.
                if (connector != null) {
                    connector = null;
                }
                return false;
            }
            return true;
        }

    }

    /**
     * 发送文本消息
     * 
     * @param curChatDB
     * @param isReSend
     * @return
     */
    public boolean sendMessage(ChatDb curChatDB,boolean isReSend) {
        // Times are stamped first, then the message is sent and the method waits up to 15 seconds
        // for the reply matching the id returned by sendTextMessage.
        synchronized (SameWayApplication.MESSAGE_LOCK) {
            try {
                curChatDB.setLocalMsgtime(System.currentTimeMillis());
                TextResponse txtResponse = null;
                // The receiver counts as a contact, sent to the server as 1, when its account is a
                // key of staticUserFriendMap; otherwise 0 is sent.
                boolean isYYContacted = SameWayApplication.staticUserFriendMap.containsKey(curChatDB.getUserAccount()) ? true : false;
                String contactId=null;
                //是重发消息,不需要重置uuid
                if(isReSend){
                    // A resend reuses the uuid already on the record, while a new message gets a
                    // fresh random UUID at the branch below.
                    if (connector != null) {
                        contactId = connector.sendTextMessage(curChatDB.getUuid(), curChatDB.getMyAccount(), curChatDB.getFromName(), curChatDB.getFromImg(), curChatDB.getUserAccount(), curChatDB.getMsgbody(), isYYContacted ? 1 : 0, curChatDB.getMsgseq(),curChatDB.getMsgType(),curChatDB.getExtJSONObject());
                    }else{
                        // With no connector nothing is sent: msgtime becomes local now and a
                        // reconnect runs inside this same lock, which works because Java monitors
                        // are reentrant; the caller gets false and must send again.
                        curChatDB.setMsgtime(System.currentTimeMillis());
                        connect(curChatDB.getMyAccount(),SameWayApplication.getContext());
                        return false;
                    }
                }
                //新消息
                else{
                    curChatDB.setUuid(UUID.randomUUID().toString());

                    if (connector != null) {
                        contactId = connector.sendTextMessage(curChatDB.getUuid(), curChatDB.getMyAccount(), curChatDB.getFromName(), curChatDB.getFromImg(), curChatDB.getUserAccount(), curChatDB.getMsgbody(), isYYContacted ? 1 : 0, curChatDB.getMsgseq(),curChatDB.getMsgType(),curChatDB.getExtJSONObject());
                    }else{
                        curChatDB.setMsgtime(System.currentTimeMillis());
                        connect(curChatDB.getMyAccount(),SameWayApplication.getContext());
                        return false;
                    }
                }
                txtResponse=(TextResponse) connector.receiveResponse(contactId, 15*1000);
                // Status 0 and status 4 both count as success and take the server timestamp.
                if (txtResponse != null && txtResponse.getStatus() == 0) {
                    LogUtil.i("msgstatus", txtResponse.toString());
                    curChatDB.setMsgtime(txtResponse.getTs());
                    return true;
                }
                if(txtResponse!=null&&txtResponse.getStatus()==4){
                    curChatDB.setMsgtime(txtResponse.getTs());
                    return true;
                }
                //打招呼受限,生成提示消息
                if(txtResponse!=null&&txtResponse.getStatus()==5){
                    // Status 5 still returns true, but a tip message built from the server's text
                    // is posted on the EventBus for the same conversation and shown on the right
                    // side.
                    curChatDB.setMsgtime(txtResponse.getTs());
                    ChatDb notify=ChatDb.message(curChatDB.getFromImg(), curChatDB.getFromName(), txtResponse.getMessage(), MessageType.TYPE_TIP);
                    notify.setUserAccount(curChatDB.getUserAccount());
                    notify.setMyAccount(curChatDB.getMyAccount());
                    notify.setTypedir(MessageDirection.Right.value());
                    LogUtil.d("发送失败,打招呼限制");
                    EventBus.getDefault().post(notify);
                    return true;
                }
                // A null response or any other status keeps local time and falls through to return
                // false.
                curChatDB.setMsgtime(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs after the lock is released, including after an exception, and reconnects only if a
        // connector exists but reports itself disconnected.
        if(connector!=null&&!connector.isConnected()){
            connect(curChatDB.getMyAccount(),SameWayApplication.getContext());
        }
        return false;
    }


    public boolean sendGroupMessage(MutilChatDB curMutilChatDB) {
        synchronized (SameWayApplication.MESSAGE_LOCK) {
            // Group sends hold the same lock, so they never interleave with one-to-one sends or
            // reconnects.
            curMutilChatDB.setLocalMsgtime(System.currentTimeMillis());
            if (null == connector) {
                curMutilChatDB.setMsgTime(System.currentTimeMillis());
                // The wait below releases MESSAGE_LOCK for up to 2 seconds, so other threads can
                // take the lock during the pause.
                connect(curMutilChatDB.getFromUser(),SameWayApplication.getContext());
                //重连后等待两秒
                try { SameWayApplication.MESSAGE_LOCK.wait(2000); } catch (InterruptedException e) { e.printStackTrace(); }
            }

            try {
                LogUtil.i("imdev",curMutilChatDB.toString());
                // When disconnected, the message is not sent; a broadcast is sent instead and the
                // method reports failure.
                if(connector.isConnected()){
                    String msgID = connector.sendGroupMsgRequest(curMutilChatDB.getMyUser(), curMutilChatDB.getFromNick(), curMutilChatDB.getFromImage(), curMutilChatDB.getGroupId(), curMutilChatDB.getMsgBody(), curMutilChatDB.getMsgseq());
                    // Waits up to 15 seconds for the reply whose id matches the one returned by
                    // the request.
                    GroupMsgResponse response = (GroupMsgResponse)connector.receiveResponse(msgID,15*1000);
                    LogUtil.i("imdev","sendgroup==>"+"fromUser=" + curMutilChatDB.getMyUser() + "\tfromNick=" + curMutilChatDB.getFromNick()
                            + "\tfromImg=" + curMutilChatDB.getFromImage() + "\tgroupId=" + curMutilChatDB.getGroupId() + "\tcontent=" + curMutilChatDB.getMsgBody());
                    System.out.println(response);
                    // Unlike sendMessage, only status 0 is accepted here; any other status or no
                    // reply returns false.
                    if (null != response && response.getStatus() == 0) {
                        curMutilChatDB.setMsgTime(response.getTs());
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    LogUtil.i("imdev","发起拉取离线消息并且重连");
                    SameWayApplication.getContext().sendBroadcast(new Intent("LOAD_OFFLINE_MSG_WHILE_RECONECT_RECEIVER"));
                    return false;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * 登出服务器
     */
    public void stopConnect() {
        // 关闭连接
        if (connector != null) {
            // Clearing the field makes the next send start a reconnect.
            connector.stopConnect();
            connector = null;
        }
    }
}
