// Part of the Freshchat stand-in (com.freshchat.consumer.sdk, not served): the plain screen that
// Freshchat.showConversations opens in place of the support chat.
package com.freshchat.consumer.sdk

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class ConversationsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "No conversations yet."
        })
    }
}
