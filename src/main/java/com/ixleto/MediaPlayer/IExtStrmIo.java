package com.ixleto.MediaPlayer;

/**
 * External stream source handed to the native player through setExtStreamIo.
 */
public interface IExtStrmIo {
}
