/*
 * Callback asking the host to show a document from its URL, name and extension.
 */
package com.cynelix.mobchat.listeners;

public interface ShowDocumentListener {
    void displayDocument(String url, String fileName, String extension);
}
