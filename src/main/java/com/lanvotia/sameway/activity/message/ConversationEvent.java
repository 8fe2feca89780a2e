/*
 * Carries a conversation type and its newest content as one event. Both are plain strings, and the
 * no-argument constructor leaves them null until the setters fill them.
 */
package com.lanvotia.sameway.activity.message;

/**
 * 会话列表更新事件：按会话类型（如"50"关注通知）替换该会话的最新内容
 */
public class ConversationEvent {

    private String conversationType;
    private String content;

    public ConversationEvent() {
    }

    public ConversationEvent(String conversationType, String content) {
        this.conversationType = conversationType;
        this.content = content;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
