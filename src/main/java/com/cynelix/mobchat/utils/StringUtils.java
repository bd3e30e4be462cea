/*
 * Null-safe string checks. A string made only of whitespace counts as empty, and a null email
 * counts as invalid.
 */
package com.cynelix.mobchat.utils;

import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEmailInValid(String email) {
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
