/*
 * Gson model of the login reply; besides the CommonResponse fields, data holds a list of account
 * entries carrying the auth token, ids, names and business details. Gson fills the fields from
 * JSON keys of the same camelCase names, and the class offers only getters.
 */
package com.cynelix.mobchat.responsemodel;

import java.util.List;

public class EmployeeLoginResponse extends CommonResponse {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * One login entry; each field binds to the JSON key of the same name.
     */
    public static class Data {
        private String appAuthToken;
        private String merchantId;
        private String employeeId;
        private String firstName;
        private String lastName;
        private String email;
        private String businessName;
        private String name;

        public String getAppAuthToken() {
            return appAuthToken;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getEmployeeId() {
            return employeeId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getName() {
            return name;
        }
    }
}
