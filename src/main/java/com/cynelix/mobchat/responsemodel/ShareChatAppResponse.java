/*
 * Reply model that adds nothing to the shared CommonResponse fields.
 */
package com.cynelix.mobchat.responsemodel;

public class ShareChatAppResponse extends CommonResponse {
}
