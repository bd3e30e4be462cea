/*
 * Keeps one process-wide Realm instance, opened with the default configuration the first time
 * with() is called, and exposes findAll queries over the chat, message and predefined-message
 * models. getInstance returns null until with() has run once.
 */
package com.cynelix.mobchat.utils;

import android.content.Context;

import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.model.PredefinedMsgModel;

import io.realm.Realm;
import io.realm.RealmResults;

public class RealmController {

    private static RealmController instance;
    private final Realm realm;

    private RealmController() {
        // A Realm instance is bound to the thread that opened it, so this singleton may only be
        // used on that thread.
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with(Context context) {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    public static RealmController getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    public void refresh() {
        realm.refresh();
    }

    public RealmResults<ChatMasterModel> getChatMasterList() {
        return realm.where(ChatMasterModel.class).findAll();
    }

    public RealmResults<MessageModel> getMessageList() {
        return realm.where(MessageModel.class).findAll();
    }

    public RealmResults<MessageModel> getChatHistory(String chatId) {
        // "chatId" must match the MessageModel field name exactly, or Realm rejects the query at
        // run time.
        return realm.where(MessageModel.class).equalTo("chatId", chatId).findAll();
    }

    public RealmResults<PredefinedMsgModel> getGreetingList() {
        return realm.where(PredefinedMsgModel.class).findAll();
    }
}
