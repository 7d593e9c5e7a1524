// Stand-in for the Mob SMSSDK library (not served by any registry): only the members this app calls.
package cn.smssdk;

public interface OnSendMessageHandler {
    /** Called before a code is sent; returning true stops the send. */
    boolean onSendMessage(String country, String phone);
}
