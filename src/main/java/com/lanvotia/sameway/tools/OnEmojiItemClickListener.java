/*
 * Handles clicks in an emoji grid by editing an EmotionEditText. Each cell's first child TextView
 * holds either text to insert or a label containing "emoji_del", which acts as backspace.
 * Inserting replaces any selection, re-renders the text through setEmojText and puts the cursor
 * after the inserted text. Deleting removes a whole bracketed emoji before the cursor, a
 * selection, or one character. An optional callback reports the length of a leading interest-words
 * prefix, which is refreshed on each click; backspace at the end of that prefix removes all of it,
 * and backspace inside it does nothing.
 */
package com.lanvotia.sameway.tools;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.view.EmotionEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnEmojiItemClickListener implements AdapterView.OnItemClickListener{
	
	EmotionEditText emotionEdit;
	/**
	 * Null when the one-argument constructor is used; interestWordsLength then stays 0 and the
	 * prefix rules never apply.
	 */
	InterestWordsLengthChagneListener lengthChangeListener;
	/**
	 * Length of the leading prefix; 0 means there is none.
	 */
	int interestWordsLength = 0; 
	
	public interface InterestWordsLengthChagneListener{
		public int getLength();
		public InterestWords getWords();
		public void delInterestWords();
	}
	
	public OnEmojiItemClickListener(EmotionEditText emotionEdit){
		this.emotionEdit = emotionEdit;
	}
	
	public OnEmojiItemClickListener(EmotionEditText emotionEdit, 
			InterestWordsLengthChagneListener lengthChangeListener){
		this.emotionEdit = emotionEdit;
		this.lengthChangeListener = lengthChangeListener;
	}
	
	public void setEditText(EmotionEditText emotionEdit){
		this.emotionEdit = emotionEdit;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The clicked view must be a FrameLayout whose first child is a TextView, or the casts
		// throw.
		String png = ((TextView)((FrameLayout)view).getChildAt(0)).getText().toString();
		if (!png.contains("emoji_del")) {
			if(lengthChangeListener != null){
				interestWordsLength = lengthChangeListener.getLength();
			}
			insert(png);
		} else {
			if(lengthChangeListener != null){
				interestWordsLength = lengthChangeListener.getLength();
			}
			delete();
		}
	}

	private void delete() {
        // Empty text, or a cursor at 0, leaves the text unchanged.
        if(emotionEdit.getText().length() !=0){
            int iCursorEnd = Selection.getSelectionEnd(emotionEdit.getText());
            int iCursorStart = Selection.getSelectionStart(emotionEdit.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                	// A non-null result is the whole emoji token ending at the cursor.
                	String st = isDeletePng(iCursorEnd);
                    if (st != null) {
                    	emotionEdit.getText().delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                    	if(interestWordsLength == 0){
                    		emotionEdit.getText().delete(iCursorEnd - 1, iCursorEnd);
                    	}else{
                    		// Example: with prefix length 5 and the cursor at 5, the edit's
                    		// listener is cleared, the callback is told, and characters 0 to 5 are
                    		// removed.
                    		if(interestWordsLength == iCursorEnd){
                    			emotionEdit.setListener(null);
                    			if(lengthChangeListener != null){
                    				lengthChangeListener.delInterestWords();
                    			}
                    			emotionEdit.getText().delete(0, iCursorEnd);
                    		}else{
                    			// A cursor inside the prefix (for example 3 of 5) deletes nothing.
                    			if(interestWordsLength < iCursorEnd){
                    				emotionEdit.getText().delete(iCursorEnd - 1, iCursorEnd);
                    			}
                    		}
                    	}
                    }
                } else {
                    // A selection is removed in full, even if it overlaps the prefix.
                    emotionEdit.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

	/**
	 * 判断删除的是不是表情,返回表情
	 * 
	 * @param cursor
	 * @return
	 */
	protected String isDeletePng(int cursor) {
		String emojiRex = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|"
				+ "\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|"
				+ "\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|"
				+ "\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|"
				+ "\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|"
				+ "\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|"
				+ "\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|"
				+ "\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|"
				+ "\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|"
				+ "\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|"
				+ "\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|"
				+ "\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|"
				+ "\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|" 
				+ "\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|" 
				+ "\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|" 
				+ "\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|" 
				+ "\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
		String temp = emotionEdit.getText().toString();
		// Only text before the cursor is searched.
		temp = temp.substring(0, cursor);
		if (!temp.endsWith("]")) {
			return null;
		}
		Pattern p = Pattern.compile(emojiRex);
		Matcher m = p.matcher(temp);
		String s = null;
		// Keeps the last match. Example: for "a[晕]" with the cursor at 4, s is "[晕]", and delete
		// then removes characters 1 to 4.
		while (m.find()) {
			s = m.group();
		}
		// only an emoji right before the cursor counts
		if (s != null && !temp.endsWith(s)) {
			s = null;
		}
		return s;
	}

	/**
	 * emotion 要显示的表情
	 */
	private void insert(String emotion) {
		int iCursorStart = Selection.getSelectionStart(emotionEdit.getText());  
		int iCursorEnd = Selection.getSelectionEnd(emotionEdit.getText());  
		if (iCursorStart != iCursorEnd) {  
			// The selection is removed first, so the emoji goes where the selection began.
			emotionEdit.getText().replace(iCursorStart, iCursorEnd, ""); 
		}  
		int iCursor = Selection.getSelectionEnd(emotionEdit.getText());
		emotionEdit.getText().insert(iCursor, emotion); 
		InterestWords interestWords = null;
		if(lengthChangeListener != null){
			interestWords = lengthChangeListener.getWords();
		}
		// The whole text is re-rendered with the current prefix length and the words from the
		// callback.
		emotionEdit.setEmojText(emotionEdit.getText().toString(), 30, interestWordsLength, interestWords);
        try {  
            // If the computed offset is rejected, for example when re-rendering changed the text
            // length, the cursor moves to the end.
            emotionEdit.setSelection(iCursor + emotion.length());
        } catch (Exception e) {  
        	emotionEdit.setSelection(emotionEdit.getText().length());
        }  
    }     
}
