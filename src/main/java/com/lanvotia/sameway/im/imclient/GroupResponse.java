/*
 * Reply to a group request, decoded from a frame's JSON: sid, status, message, an optional list of
 * group messages, and ts. Each element of the msg array becomes a GroupMsgRequest filled through
 * setters. encodeMessage returns null, so this type is only received.
 */
package com.lanvotia.sameway.im.imclient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupResponse extends Response {

	private int status;
	private String message;
	private GroupMsgRequest[] msg;
	private long ts;
	
	private MessageProtocol sMessageProtocol;
	
	public MessageProtocol encodeMessage(byte level, int step) {
		
		return null;
	}

	public void decodeMessage(MessageProtocol e) {
		try{
			sMessageProtocol=e;
			JSONObject jsonObj=new JSONObject(e.getContent());
			this.setSid(jsonObj.getString("sid"));
			status=jsonObj.getInt("status");
			message=jsonObj.getString("message");
			// The msg key must exist, since get throws without it; an explicit JSON null is
			// accepted and leaves msg unchanged.
			Object tmp = jsonObj.get("msg");
			if(tmp != JSONObject.NULL){
				// A msg value that is neither null nor an array throws here, and then ts is not
				// read.
				JSONArray jsonArray = jsonObj.getJSONArray("msg");
				if(jsonArray != null) {
					List<GroupMsgRequest> tmpList = new ArrayList<GroupMsgRequest>();
					for(int i=0;i<jsonArray.length();i++) 
					{  
						JSONObject tmpObj=jsonArray.getJSONObject(i);
						// Elements are built from the array alone and carry no MessageProtocol
						// frame of their own.
						GroupMsgRequest req = new GroupMsgRequest();
						req.setSid(tmpObj.getString("sid"));
						req.setFromUser(tmpObj.getString("fromUser"));
						req.setFromNick(tmpObj.getString("fromNick"));
						req.setFromImage(tmpObj.getString("fromImage"));
						req.setGroupId(tmpObj.getString("groupId"));
						req.setContent(tmpObj.getString("content"));
						req.setTs(tmpObj.getLong("ts"));
						req.setHashCode(tmpObj.getString("hashCode"));
						tmpList.add(req);
					}  
					// The array is assigned only after every element has parsed; one element
					// missing a key aborts the loop, leaves msg as it was and skips reading ts.
					this.msg = tmpList.toArray(new GroupMsgRequest[0]);
				}
			}
			
			// Read last, so any earlier failure leaves ts at its previous value.
			ts=jsonObj.getLong("ts");
		}catch(JSONException je) {
			je.printStackTrace();
		}
	}
	
	
	
	public int getStatus() {
		return status;
	}



	public void setStatus(int status) {
		this.status = status;
	}



	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public GroupMsgRequest[] getMsg() {
		return msg;
	}



	public void setMsg(GroupMsgRequest[] msg) {
		this.msg = msg;
	}



	public long getTs() {
		return ts;
	}



	public void setTs(long ts) {
		this.ts = ts;
	}



	public int getSeq() {
		return this.sMessageProtocol.getSeq();
	}
	
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append('{');
		buf.append(this.getSid());
		buf.append(',');
		buf.append(this.status);
		buf.append(',');
		buf.append(this.message);
		buf.append(',');
		buf.append(this.ts);
		buf.append(',');
		buf.append(this.msg);
		buf.append(',');
		buf.append(this.getSeq());
		buf.append('}');
		
		return buf.toString();
	}
	
}
