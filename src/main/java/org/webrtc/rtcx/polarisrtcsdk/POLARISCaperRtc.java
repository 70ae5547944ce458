/*
 * Wraps one shared camera capturer that feeds WebRTC frames. The capturer, the claimed device
 * names, the format list, the front/back preference and the reference count are static, so every
 * instance works on the same camera state. The constructor starts a private handler thread, builds
 * a SurfaceTextureHelper and picks a device through coreCreateVideoCapturer. start, stop and
 * switchCamera then post their work to that thread, so capture calls run one after another in the
 * order they were posted. addRef and release keep a lock-guarded counter, and when release brings
 * it to zero, coreRelease queues stop and disposal on the thread, clears the device names and
 * quits the thread.
 */
package org.webrtc.rtcx.polarisrtcsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.rtcx.Camera1Enumerator;
import org.webrtc.rtcx.Camera2Enumerator;
import org.webrtc.rtcx.CameraEnumerationAndroid;
import org.webrtc.rtcx.CameraEnumerator;
import org.webrtc.rtcx.CameraVideoCapturer;
import org.webrtc.rtcx.CapturerObserver;
import org.webrtc.rtcx.EglBase;
import org.webrtc.rtcx.Logging;
import org.webrtc.rtcx.SurfaceTextureHelper;
import org.webrtc.rtcx.VideoCapturer;

public class POLARISCaperRtc {

  private static String TAG = "POLARISCaperRtc";

  /**
   * Survives release and new instances. When false, creation tries a non-front camera first.
   */
  private static boolean useFrontCam_ = true;
  /**
   * Device names claimed by coreCreateVideoCapturer; a null slot means that side can still be
   * claimed, and coreSwitchCamera uses them as switch targets; coreRelease resets both.
   */
  private static String front_dev_name_, back_dev_name_;
  //For video capture device
  private static VideoCapturer videoCaper_;

  /**
   * Written on the handler thread: true once startCapture has been issued, false after stop or
   * when camera permission is missing.
   */
  public static boolean cap_started_ = false;

  /**
   * Disposed and nulled on the handler thread by coreRelease.
   */
  private SurfaceTextureHelper videoCaperSurfTextureHelper_;
  /**
   * Formats of the first device queried; it is filled only while null and coreRelease does not
   * clear it, so it can outlive the device it came from.
   */
  private static List<CameraEnumerationAndroid.CaptureFormat> lstCapFormat_;

  /**
   * addRef calls minus release calls across all instances, guarded by lock; the constructor does
   * not increment it, so without a matching addRef a release drives it below zero and coreRelease
   * never runs.
   */
  private static int ref_counter = 0;

  /**
   * Each instance has its own thread; handler_ posts to it.
   */
  private HandlerThread thread_;

  /**
   * Defaults that the constructor overwrites; start passes them to startCapture.
   */
  private int width_ = 240;
  private int height_ = 320;
  private int fps_ = 10;

  private final Context applicationCtx_;
  private EglBase eglBase_;

  /**
   * Static, so a single lock guards ref_counter for all instances.
   */
  private static Lock lock = new ReentrantLock();

  public POLARISCaperRtc(EglBase eglBase, Context appContext, int height, int width, int fps) {
    Logging.d(TAG, "POLARISCaperRtc eglBase: " + eglBase + ", context:" + appContext +
            ", width:" + height + ", height:" + width + ", fps:" + fps);
    applicationCtx_ = appContext;
    thread_ = new HandlerThread(TAG + "Thread");
    thread_.start();
    // The handler must exist before anything posts to it, and start, stop, switchCamera and
    // coreRelease all post through it.
    handler_ = new Handler(thread_.getLooper());
    eglBase_ = eglBase;
    this.width_ = width;
    this.height_ = height;
    this.fps_ = fps;
    videoCaperSurfTextureHelper_ = SurfaceTextureHelper.create("VideoCapturerThread", eglBase.getEglBaseContext());
    // Replaces the shared capturer with a newly chosen one, which is null when no device slot is
    // free.
    videoCaper_ = coreCreateVideoCapturer(appContext);
  }

  /**
   * Returns a capturer for the front camera when useFrontCam_ is set, else for the first non-front
   * camera, or null when none fits. A capturer is made only for a device whose name slot is still
   * null when the call began, so until coreRelease clears the names a second call can return null.
   */
  private static VideoCapturer coreCreateVideoCapturer(Context context) {
    Logging.d(TAG, "coreCreateVideoCapturer context:" + context);

    // Prefer Camera2 if it's available.
    final CameraEnumerator cameraEnumerator = Camera2Enumerator.isSupported(context)
            ? new Camera2Enumerator(context)
            : new Camera1Enumerator();

    final String[] deviceNames = cameraEnumerator.getDeviceNames();

    // First, try to find front facing camera
    Logging.d(TAG, "coreCreateVideoCapturer Looking for front facing cameras.");
    VideoCapturer cameraVideoCapturer = null;
    String firstPassBackName = null;
    // First pass, only when the front camera is preferred: it claims and opens the first unclaimed
    // front device and notes the first unclaimed back device, so the second pass can still open
    // it. Example: devices "0" back and "1" front, with both names null, give back_dev_name_ "0",
    // front_dev_name_ "1" and a capturer on "1".
    if (useFrontCam_) {
      for (final String deviceName : deviceNames) {
        if (cameraEnumerator.isFrontFacing(deviceName)) {
          if (front_dev_name_ == null) {
            Logging.d(TAG, "coreCreateVideoCapturer Creating front facing camera capturer:"
                    + deviceName);

            front_dev_name_ = deviceName;
            cameraVideoCapturer = cameraEnumerator.createCapturer(deviceName, null/*eventsHandler*/);

            if (lstCapFormat_ == null) {
              lstCapFormat_ = cameraEnumerator.getSupportedFormats(deviceName);
            }
          }
        }

        if (cameraEnumerator.isBackFacing(deviceName)) {
          if (back_dev_name_ == null) {
            Logging.d(TAG, "coreCreateVideoCapturer Creating back facing camera capturer:"
                    + deviceName);

            back_dev_name_ = deviceName;
            firstPassBackName = deviceName;
          }
        }
      }

      if (cameraVideoCapturer != null) {
        return cameraVideoCapturer;
      }
    }

    // No front facing capturer created, try the other cameras
    Logging.d(TAG, "coreCreateVideoCapturer Looking for other cameras.");
    // Second pass: it opens a non-front device when no back name is recorded yet, or when this
    // call's first pass recorded it without opening anything. Example: only a back device "0" and
    // useFrontCam_ true; the first pass sets back_dev_name_ and firstPassBackName to "0", so this
    // pass opens "0" even though the name is set. Once a capturer exists no later device matches,
    // so this pass opens at most one.
    for (final String deviceName : deviceNames) {
      if (!cameraEnumerator.isFrontFacing(deviceName)) {
        if (back_dev_name_ == null || (cameraVideoCapturer == null && deviceName.equals(firstPassBackName))) {
          Logging.d(TAG, "coreCreateVideoCapturer Creating other camera capturer:" + deviceName);

          cameraVideoCapturer = cameraEnumerator.createCapturer(deviceName, null/*eventsHandler*/);
          if (lstCapFormat_== null) {
            lstCapFormat_ = cameraEnumerator.getSupportedFormats(deviceName);
          }

         back_dev_name_ = deviceName;
        }
      }

      // Records a front device name for later switching without opening it.
      if (cameraEnumerator.isFrontFacing(deviceName)) {
          if (front_dev_name_ == null) {
            Logging.d(TAG, "front facing camera capturer:" + deviceName);

            front_dev_name_ = deviceName;
          }
      }
    }

    if (cameraVideoCapturer != null) {
      return cameraVideoCapturer;
    }

    return null;
  }

  /**
   * Called only by release when the count reaches exactly zero. stop and the disposal are posted
   * before quitSafely, which still delivers messages already queued, so stopCapture runs before
   * dispose. The device names are cleared at once on the calling thread, so the next creation can
   * claim devices again.
   */
  private void coreRelease() {
    Logging.d(TAG, "coreRelease");

    stop();

    Logging.d(TAG, "coreRelease step1");

    handler_.post(()-> {
      if (videoCaperSurfTextureHelper_ != null) {
        videoCaperSurfTextureHelper_.dispose();
        videoCaperSurfTextureHelper_ = null;
      }

      if (videoCaper_ != null) {
        videoCaper_.dispose();
        videoCaper_ = null;
      }
    });

    Logging.d(TAG, "coreRelease step2");

    front_dev_name_ = null;
    back_dev_name_ = null;

    thread_.quitSafely();
  }

  /**
   * Runs on the handler thread. It switches to the device name recorded for the other side and
   * flips the static preference, so a capturer created after release starts on the camera now in
   * use. A capturer that is not a CameraVideoCapturer is left alone and the flag is kept.
   */
  private void coreSwitchCamera() {
    if (videoCaper_ instanceof CameraVideoCapturer) {
      Logging.d(TAG, "Switch camera  useFrontCam_:" + useFrontCam_);

      final CameraVideoCapturer videoCapturer = (CameraVideoCapturer) videoCaper_;

      if (useFrontCam_) {
        videoCapturer.switchCamera(null, back_dev_name_);
      } else {
        videoCapturer.switchCamera(null, front_dev_name_);
      }

      useFrontCam_ = ! useFrontCam_;
    } else {
      Logging.d(TAG, "Will not switch camera, video caputurer is not a camera");
    }
  }

  public void addRef() {
    Logging.d(TAG, "addRef");

    lock.lock();
    try {
      ref_counter++;
    } catch (Exception e){
      e.printStackTrace();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Decrements under the lock but runs coreRelease outside it, and only on the call that lands
   * exactly on zero; returns the new count.
   */
  public int release() {
    Logging.d(TAG, "release");

    int count = -1;
    lock.lock();
    try {
      count = --ref_counter;
    } catch (Exception e){
      e.printStackTrace();
    } finally {
      lock.unlock();
    }

    if (count == 0) {
      coreRelease();
    }

    return count;
  }

  //Starts capturing on the handler thread
  public void start(final CapturerObserver capturerObserver) {
    Logging.d(TAG, "start capturerObserver: " + capturerObserver);

    // No capturer was created because no device was free, so nothing is posted.
    if (videoCaper_ == null) {
      return;
    }

    // The task reads the static capturer when it runs, not when it is posted.
    handler_.post(()-> {
      Logging.d(TAG, "start");

      int pick_width = width_;
      int pick_height = height_;
      int fps = fps_;

      if (lstCapFormat_ != null) {
        for(final CameraEnumerationAndroid.CaptureFormat capture_format : lstCapFormat_) {
          Logging.d(TAG, "start capturerObserver width: " + capture_format.width +
                  ", height: " + capture_format.height +
                  ", framerate: " + capture_format.framerate);

          if (capture_format.width == width_ &&
                  capture_format.height == height_ &&
                  fps_ > capture_format.framerate.min &&
                  fps_ < capture_format.framerate.max) {
            break;
          }
        }
      }

      // initialize runs before the permission check, so the capturer is bound to the helper and
      // observer even when capture is then refused.
      videoCaper_.initialize(videoCaperSurfTextureHelper_, applicationCtx_, capturerObserver);

      // checkCallingOrSelfPermission covers this process; without CAMERA the task ends without
      // starting capture.
      int start_permission = applicationCtx_.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
      if (start_permission != PackageManager.PERMISSION_GRANTED) {
        Logging.d(TAG, "start no android.permission.CAMERA");
        cap_started_ = false;
        return;
      }

      // Creation already opened the camera that the shared flag asks for, so no switch follows.
      videoCaper_.startCapture(pick_width, pick_height, fps);

      cap_started_ = true;
    });
  }

  //Stops capturing on the handler thread
  public void stop() {
    Logging.d(TAG, "stop useFrontCam_:" + useFrontCam_);

    if (videoCaper_ == null) {
      return;
    }

    // cap_started_ is cleared before stopCapture; an InterruptedException is rethrown unchecked on
    // the handler thread.
    handler_.post(()-> {
      try {
        cap_started_ = false;
        videoCaper_.stopCapture();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
  }

  //Switches between the front and back camera on the handler thread
  public void switchCamera() {
    Logging.d(TAG, "switchCamera");

    // Posted, so a switch runs after any start or stop already queued.
    handler_.post(()-> {
      coreSwitchCamera();
    });
  }

  /**
   * Set in the constructor from thread_'s looper.
   */
  private Handler handler_;
}
