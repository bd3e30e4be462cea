/*
 * Employee reply model whose entries extend the employee-list entry with an is_active value, kept
 * as a string.
 */
package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class GetEmployeeResponseV5 extends CommonResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends EmployeeListResponse.DataBean {
        private String is_active;

        public String getIs_active() {
            return is_active;
        }
    }
}
