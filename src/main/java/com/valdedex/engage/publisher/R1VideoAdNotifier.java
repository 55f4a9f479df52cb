package com.valdedex.engage.publisher;

/**
 * Told whether a video preload succeeded.
 */
public interface R1VideoAdNotifier {

    void onR1VideoPreloaded(boolean preloaded);
}
