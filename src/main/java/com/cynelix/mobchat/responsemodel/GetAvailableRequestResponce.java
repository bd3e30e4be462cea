package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class GetAvailableRequestResponce {

    private boolean status;
    private List<String> message;
    private List<String> data;

    public boolean isStatus() {
        return status;
    }

    public List<String> getMessage() {
        return message;
    }

    public List<String> getData() {
        return data;
    }
}
