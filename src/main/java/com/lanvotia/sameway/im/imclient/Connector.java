/*
 * Declares the client transport: connect with a time limit and retry count, and send chat, notify,
 * register and group requests that each take a sid and return a String. It also waits for a
 * Response by sid, registers a MessageListener, and checks or stops the connection.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONObject;

public interface Connector {
    
    int connect(long millis, int retry) throws Exception;
    
    Response receiveResponse(String sid, long millis) throws Exception;
    
    String sendTextMessage(String sid, String from, String to, String fromUserName, String head, String content, int type, int usertype, int timeout, JSONObject extra) throws Exception;

    void addMessageListener(MessageListener listener) throws Exception;

    boolean isConnected();

    void stopConnect();

    String sendNotifyRequest(String sid, String tip, String to, int type, int usertype) throws Exception;

    String sendRegisterRequest(String sid, String statue, String from, int type) throws Exception;

    String sendGroupMsgRequest(String sid, String user, String groupid, String msg, String hashCode, int status) throws Exception;

    String sendGroupStatusRequest(String sid, String user, int op, String groupid, int status) throws Exception;
    
}
