// Stand-in for the Mob SMSSDK library (not served by any registry): only the members this app calls.
package cn.smssdk;

/** Receives the outcome of an SMSSDK request. */
public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
