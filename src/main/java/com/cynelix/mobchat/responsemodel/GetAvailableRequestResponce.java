/*
 * Gson reply model whose data is a plain list of strings.
 */
package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class GetAvailableRequestResponce extends CommonResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
