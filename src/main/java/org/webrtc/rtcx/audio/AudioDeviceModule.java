package org.webrtc.rtcx.audio;

/**
 * AudioDeviceModule (ADM) is a native WebRTC component which enables audio device usage.
 */
public interface AudioDeviceModule {
  /** Returns a raw pointer to the native AudioDeviceModule. */
  long getNativeAudioDeviceModulePointer();

  /** Releases the native AudioDeviceModule. */
  void release();

  /**
   *  Microphone mute API.
   */
  void setMicrophoneMute(boolean mute);

  /**
   * Speaker mute API.
   */
  void setSpeakerMute(boolean mute);
}
