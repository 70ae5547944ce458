package com.ixleto.MediaPlayer;

/**
 * Display callback handed to the native player through setShowCb.
 */
public interface PlayerShowCallback {
}
