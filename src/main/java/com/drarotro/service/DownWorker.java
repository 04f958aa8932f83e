package com.drarotro.service;

/**
 * A background download the service can tell to stop when it is destroyed.
 */
public interface DownWorker {
    /**
     * Implementations decide how and when they check the flag.
     */
    void setStopFlag(boolean stopFlag);
}
