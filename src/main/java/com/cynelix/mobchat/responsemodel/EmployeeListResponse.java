/*
 * Gson model of the employee-list reply: the shared fields come from CommonResponse and data holds
 * one entry per employee. Field names match the JSON keys exactly, so renaming a field breaks
 * parsing.
 */
package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class EmployeeListResponse extends CommonResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String employee_id;
        private String first_name;
        private String last_name;
        private String email;

        public String getEmployee_id() {
            return employee_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }
    }
}
