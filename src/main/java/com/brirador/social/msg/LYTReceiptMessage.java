/*
 * Holds the fields of a receipt for a sent message.
 */
package com.brirador.social.msg;

/**
 * 发送成功的回执：[[1000],[messageId, sessionId, chatIndex, sendTime]]
 */
public class LYTReceiptMessage {

    private String messageId;
    private String sessionId;
    /**
     * MessagingTest shows these two values passed to onSendSuccesMessage. For
     * [[1000],["m-2","session",8,1700000000001]], chatIndex is 8 and sendTime is 1700000000001.
     */
    private long chatIndex;
    private long sendTime;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getChatIndex() {
        return chatIndex;
    }

    public void setChatIndex(long chatIndex) {
        this.chatIndex = chatIndex;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
