/*
 * One player type joining the control, playback and RTC interfaces; IoTPlayerDelegateHandler's
 * proxy implements it.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerInterface

interface IoTPlayerCtrl: IoTPlayerCtrlInterface, IoTPlayerInterface, IoTRtcPlayerInterface{

}
