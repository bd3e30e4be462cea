package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class ShareChatAppResponse {

    private boolean status;
    private List<String> message;

    public boolean isStatus() {
        return status;
    }

    public List<String> getMessage() {
        return message;
    }
}
