/*
 * Adds a message listener to every chat Smack creates and saves each incoming message with
 * LitePal. For each message it stores a ChatDb row marked as a left-side text message. It then
 * creates or updates the sender's ConversationListDb entry with the message time, and creates or
 * increments the sender's count in UreadCountDb. Each sender is keyed by the local part of the
 * from address.
 */
package com.lanvotia.sameway.xmpplistener;

import android.content.ContentValues;
import android.content.Context;

import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationListDb;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.UreadCountDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.litepal.crud.DataSupport;

public class XmppChatManagerListener implements ChatManagerListener {
    private Context context;
    private String account;

    public XmppChatManagerListener(Context context) {
        this.context = context;
        account = UserConfig.getInstance(context).getUserPhone();

    }

    @Override
    public void chatCreated(Chat chat, boolean arg1) {
        chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Chat arg0, Message mess) {
                String msgbody = mess.getBody();
                // A separate body named "time" carries the message time. When it is absent, the
                // current time is formatted by Utils.SimpleFormat with style 7.
                String time = mess.getBody("time");
                if (time == null)
                    time = Utils.getInstance().SimpleFormat(new Date(),
                            7);
                // parseName keeps only the part before the @. For example, user1@host/phone gives
                // user1.
                String fromuser = StringUtils.parseName(mess.getFrom());
                String typedir = "left";// left表示左边

                ChatDb chatdb = new ChatDb();
                chatdb.setMsgbody(msgbody);
                chatdb.setUserAccount(fromuser);
                // The stored msgtime is the local receive time in milliseconds, not the time
                // string used for the conversation list.
                chatdb.setMsgtime(System.currentTimeMillis());
                chatdb.setTypedir(typedir);
                chatdb.setMsgType(MessageType.TYPE_TEXT_NORMAL.ordinal());
                chatdb.save();

                ConversationListDb con = new ConversationListDb();
                con.setUserPhone(fromuser);
                con.setMsgTime(time);
                // If this sender has no conversation row, a new one is saved. Otherwise only the
                // first match's msgTime is updated.
                List<ConversationListDb> listdb = DataSupport.where("userPhone=?", fromuser).find(ConversationListDb.class);
                if (listdb.size() <= 0) {
                    con.save();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("msgTime", time);
                    DataSupport.update(ConversationListDb.class, values, listdb.get(0).getId());
                }


                // Per-sender unread counter. A missing row starts at 1, and an existing row goes
                // from count to count + 1, for example from 4 to 5.
                List<UreadCountDb> listuread = DataSupport
                        .where("uPhone = ?", fromuser).find(UreadCountDb.class);
                if (listuread.size() <= 0) {
                    UreadCountDb uread = new UreadCountDb();
                    uread.setuPhone(fromuser);
                    uread.setCount(1);
                    uread.save();
                } else {
                    UreadCountDb uread = listuread.get(0);
                    ContentValues values = new ContentValues();
                    values.put("count", uread.getCount() + 1);
                    DataSupport.update(UreadCountDb.class, values, uread.getId());
                }
            }
        });
    }

}
