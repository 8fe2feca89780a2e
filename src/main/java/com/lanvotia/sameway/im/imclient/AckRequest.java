/*
 * Incoming acknowledgement: decodeMessage reads sid, id and ts from the frame's JSON and keeps the
 * frame for its sequence number; encodeMessage builds nothing and returns null.
 */
package com.lanvotia.sameway.im.imclient;

import org.json.JSONException;
import org.json.JSONObject;

public class AckRequest extends Request {

    private int id;

    private long ts;

    /**
     * Set only by decodeMessage, so getSeq and toString need a prior decode.
     */
    private MessageProtocol sMessageProtocol;

    public MessageProtocol encodeMessage(byte level, int step) {
        return null;
    }

    public void decodeMessage(MessageProtocol e) {
        try {
            sMessageProtocol = e;
            JSONObject jsonObj = new JSONObject(e.getContent());
            // Fields are assigned in order, so a missing or mistyped key leaves the later ones at
            // their previous values; with no "ts" key, for example, sid and id update while ts
            // stays old.
            this.setSid(jsonObj.getString("sid"));
            id = jsonObj.getInt("id");
            ts = jsonObj.getLong("ts");
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getSeq() {
        return sMessageProtocol.getSeq();
    }

    public String toString() {

        StringBuffer buf = new StringBuffer();
        buf.append('{');
        buf.append(this.getSid());
        buf.append(',');
        buf.append(this.id);
        buf.append(',');
        buf.append(this.ts);
        buf.append(',');
        buf.append(this.getSeq());
        buf.append('}');

        return buf.toString();
    }
}
