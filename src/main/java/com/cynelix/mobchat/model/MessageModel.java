/*
 * Realm record for one chat message, tied to its room by chatId. ChatBoxActivity loads a chat's
 * history by that id and deletes selected messages by matching chatId and createdAt together, so
 * within one chat createdAt acts as the message's key. Every value is a plain field with a getter
 * and setter, and times are stored as strings.
 */
package com.cynelix.mobchat.model;

import io.realm.RealmObject;

public class MessageModel extends RealmObject {

    private String message;
    private String senderId;
    private String senderName;
    private String time;
    private String date;
    private String merchantId;
    private String receiverId;
    private String receiverName;
    /**
     * The chat screen tracks long-pressed messages by this value and deletes by it, so every
     * message sharing it within a chat goes with it.
     */
    private String createdAt;
    /**
     * base64Image and fileUrl are separate optional strings beside the text of message.
     */
    private String base64Image;
    private String fileUrl;
    private String chatId;
    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
