// Stand-in for the Freshchat support-chat SDK (com.freshchat.consumer.sdk, not served): the
// config, the user and the push token are kept in memory; showConversations opens a plain screen
// (ConversationsActivity) instead of the chat service.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

public final class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private String pushRegistrationToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public static void showConversations(Context context) {
        context.startActivity(new Intent(context, ConversationsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
