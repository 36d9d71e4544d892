// Stand-in for Freshchat's FreshchatUser (com.freshchat.consumer.sdk, not served): the chat user's
// name and phone, kept in memory.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName;
    private String phoneCountryCode;
    private String phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
    }
}
