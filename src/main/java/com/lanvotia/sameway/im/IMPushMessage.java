/*
 * Receives push notifications from the UDP client base class and turns them into actions in the
 * app. handlePushMessage sends type 1 tips to handlerMessage, which first asks MainActivity to
 * load more messages for the configured user and then calls showMessageNotice. Type 2 tips only
 * trigger a broadcast, and only when their custom_content carries msgType "70". showMessageNotice
 * parses the tip as JSON and uses msgType to pick a title and the preference switch that gates it.
 * It applies the global message_is_open switch last and posts a system notification only when
 * Utils.isTopActivity reports false.
 */
package com.lanvotia.sameway.im;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.land.LandMainActivity;
import com.lanvotia.sameway.im.imclient.NotifyRequest;
import com.lanvotia.sameway.im.imclient.UdpClient;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPushMessage extends UdpClient {

    /**
     * All arguments go unchanged to UdpClient; any exception it throws propagates to the caller.
     */
    public IMPushMessage(String fromUser, String token, String deviceId, String serverAddr, int serverPort) throws Exception {
        super(fromUser, token, deviceId, serverAddr, serverPort);
    }

    @Override
    public boolean hasNetworkConnection() {
        // Answers true unconditionally, whatever the device's real connectivity.
        return true;
    }

    @Override
    public void trySystemSleep() {
        try {
            // Blocks the calling thread for 180000 ms, three minutes; an interrupt ends the wait
            // early and is only printed.
            Thread.sleep(180000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlePushMessage(NotifyRequest req) {               
        // Only types 1 and 2 are acted on; any other type is ignored.
        if (1 == req.getType()) {
            handlerMessage(req.getTip(), SameWayApplication.getContext());

        } else if (2 == req.getType()) {
            JSONObject json;
            try {
                // The tip must be a JSON object here; a parse failure, or a custom_content that is
                // not an object, lands in the catch and sends nothing.
                json = new JSONObject(req.getTip());
                JSONObject custom_content=null;
                if(json.has("custom_content")){
                    custom_content = json.getJSONObject("custom_content");
                }
                
                String msgtype="";
                   if(custom_content!=null){
                       if(custom_content.has("msgType")){
                           msgtype=custom_content.getString("msgType");
                       }
                   }                 
                // Only msgType "70" triggers the reconnect broadcast; every other value, or a
                // missing custom_content, is dropped silently.
                if(custom_content!=null && ("70".equals(msgtype))){
                    SameWayApplication.getContext().sendBroadcast(new Intent("LOAD_OFFLINE_MSG_WHILE_RECONECT_RECEIVER"));
                }
                   
            } catch (JSONException e) {
                e.printStackTrace();
            }   
         }
    }
    
    /**
     * 处理推送信息
     * 
     * @param message
     * @param context
     */
    public static void handlerMessage(String message, Context context) {
        // 加载消息
        MainActivity.loadMoreMessage(UserConfig.getInstance(context).getUserId());
        // 显示推送通知
        showMessageNotice(message, context);        
    }
    
    /**
     * 显示推送通知
     * 
     * @param message
     * @param context
     */
    public static void showMessageNotice(String message, Context context) {
        String msgtype = "";
        // Per-type switches live in the private "sameway" preferences; every lookup below defaults
        // to true, so an unset switch allows the notice.
        SharedPreferences sp = context.getSharedPreferences("sameway", Context.MODE_PRIVATE);
        // Starts true, so a msgType outside the listed codes, or a tip without custom_content,
        // still produces a notification.
        boolean is_notify = true;
        //不在activity里才发通知
        if (!Utils.isTopActivity(SameWayApplication.getContext())) {
            String contentTitle = "";
            String contentText = "";
            try {
                JSONObject json = new JSONObject(message);
                // optString yields an empty text instead of throwing when description is absent.
                contentText = json.optString("description");
                JSONObject custom_content=json.optJSONObject("custom_content");
                if(custom_content!=null){
                   msgtype=custom_content.optString("msgType");                   
                if("10".equals(msgtype)){
                    contentTitle = "小同";
                //途友圈
                }else if("20".equals(msgtype) || "21".equals(msgtype) || "22".equals(msgtype)){
                    contentTitle = "途友圈通知";
                    if("20".equals(msgtype)){
                        is_notify = sp.getBoolean("is_circle_up", true);
                    }
                    if("21".equals(msgtype) || "22".equals(msgtype)){
                        is_notify = sp.getBoolean("is_circle_comment", true);
                    }
                //邀约
                }else if("30".equals(msgtype) || "31".equals(msgtype) || "32".equals(msgtype) || "33".equals(msgtype) || "34".equals(msgtype)){
                    contentTitle = "邀约通知";
                    if("30".equals(msgtype)){
                        // Code "30" reads the same is_circle_up key as code "20", while "31" to
                        // "34" read is_invite_comment.
                        is_notify = sp.getBoolean("is_circle_up", true);
                    }
                    if("31".equals(msgtype) || "32".equals(msgtype) || "33".equals(msgtype) || "34".equals(msgtype)){
                        is_notify = sp.getBoolean("is_invite_comment", true);
                    }
                }else if("40".equals(msgtype)){
                    contentTitle = "报名管理";
                    is_notify = sp.getBoolean("is_invite_join", true);
                //关注通知
                }else if("50".equals(msgtype)){
                    contentTitle = "关注通知";
                    is_notify = sp.getBoolean("is_fans_attention", true);
                //拼车
                }else if("61".equals(msgtype) || "62".equals(msgtype) || "63".equals(msgtype)){
                    contentTitle = "拼车通知";
                    // Code "63" is gated by is_sfcar_join, while "61" and "62" share
                    // is_circle_comment with codes "21" and "22".
                    if("63".equals(msgtype)){
                        is_notify = sp.getBoolean("is_sfcar_join", true);
                    }
                    if("61".equals(msgtype) || "62".equals(msgtype)){
                        is_notify = sp.getBoolean("is_circle_comment", true);
                    }                    
                }else if("90".equals(msgtype)){
                    // For "90" the title comes from the top-level title field, with a fixed
                    // fallback when that field is absent.
                    contentTitle = json.optString("title","途同");
                }
              }
            } catch (JSONException e) {
                // A malformed tip stops parsing but not the method: title, text and msgType keep
                // whatever was set before the failure, and the notice may still be shown with
                // them.
                e.printStackTrace();
            }
            // The global switch is checked after the per-type one and can only turn the notice
            // off, never on.
            boolean message_is_open = sp.getBoolean("message_is_open", true);
            if(!message_is_open){
                is_notify=false;
            }
            if(is_notify){
                Intent intent = null;
                // Example: msgType "90" opens LandMainActivity without a flag and is shown below
                // with isDeskNotify false; every other code opens MainActivity with flag
                // "message".
                if("90".equals(msgtype)){
                    intent = new Intent(context, LandMainActivity.class);
                }else{
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("flag", "message");
                }
                // Joins title and text with a dash. For example, msgType "50" with description
                // "hi" gives the fixed follow-notice title, a dash, then "hi"; an unknown code
                // gives just "-hi".
                String content = contentTitle+"-"+contentText;
                Utils.AlertMessageType(context);
                boolean isDeskNotify = true;
                if("90".equals(msgtype)){
                    isDeskNotify = false;
                }
                Utils.getInstance().showNotification(isDeskNotify, true, intent, R.drawable.ic_launcher, content, contentTitle, contentText);
            }
        } else {
            // When the app is in the foreground no notification is built, but AlertMessageType
            // still runs, regardless of any preference switch.
            Utils.AlertMessageType(context);
        }
    }
}
