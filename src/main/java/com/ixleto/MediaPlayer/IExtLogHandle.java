package com.ixleto.MediaPlayer;

/**
 * External log handle handed to the native player and the MP4 converter.
 */
public interface IExtLogHandle {
}
