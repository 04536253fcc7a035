// Stand-in for the Mob SMS verification SDK (cn.smssdk), which no registry serves: see README.
package cn.smssdk;

/**
 * Receives the results of SMSSDK requests, on a worker thread.
 */
public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
