/*
 * Holds one trace-point message: command type, message map, trace id and timestamp.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import java.util.HashMap;
import java.util.Map;

public class MsgTraceData {
  public String cmdType = "";
  public Map polarismsg = new HashMap<>();
  public String traceId = "";
  public long ts;
}
