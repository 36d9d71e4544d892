// Stand-in for Freshchat's FreshchatConfig (com.freshchat.consumer.sdk, not served): the app id,
// key and domain handed to Freshchat.init.
package com.freshchat.consumer.sdk

class FreshchatConfig(val appId: String, val appKey: String) {
    var domain: String? = null
}
