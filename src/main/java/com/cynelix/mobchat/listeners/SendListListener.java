/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.cynelix.mobchat.listeners;

public interface SendListListener {
}
