/*
 * Declares the server calls that Retrofit implements; the employee list is a form-encoded POST
 * whose fields come from the map.
 */
package com.cynelix.mobchat.API;

import com.cynelix.mobchat.responsemodel.EmployeeListResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("get/employee")
    Call<EmployeeListResponse> employeeList(@FieldMap HashMap<String, String> data);
}
