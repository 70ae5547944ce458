package org.webrtc.rtcx;

/**
 * Stand-in for the WebRTC interface that receives captured frames. The RTC library hands one
 * back (NativeCapturerObserver) for the capturer to feed.
 */
public interface CapturerObserver {}
