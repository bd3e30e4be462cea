/*
 * Realm record for one chat room between two employees, found by chatId. ChatBoxActivity creates
 * it with the logged-in employee as sender and looks rooms up with the two ids in either role, so
 * sender and receiver name the two parties, not whoever wrote last. Every value is a plain field
 * with a getter and setter, and times are stored as strings.
 */
package com.cynelix.mobchat.model;

import io.realm.RealmObject;

public class ChatMasterModel extends RealmObject {

    private String chatId;
    private String senderId;
    private String receiverId;
    private String senderName;
    private String receiverName;
    /**
     * lastUpdatedAt, lastMessage and messageType are not set when ChatBoxActivity creates a room.
     */
    private String lastUpdatedAt;
    private String lastMessage;
    /**
     * ChatBoxActivity sets createdByUserId and createdAt, when it creates the room, to the
     * employee id and the current time stamp.
     */
    private String createdByUserId;
    private String createdAt;
    private int messageType;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(String lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCreatedByUserId() {
        return createdByUserId;
    }

    public void setCreatedByUserId(String createdByUserId) {
        this.createdByUserId = createdByUserId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
