/*
 * Talks to an authorization content provider in two ways: feature authorization goes through
 * ContentResolver.call with method "featureAuth" and yields a Bundle whose "code" and "token"
 * entries are read out, while the device check queries the provider for an ENABLE column. The
 * device-check result is cached in a static AtomicInteger, where -1 means unknown, and is kept for
 * the life of the process once known. Async variants run on one shared single-thread executor, so
 * requests run one at a time in submission order and their callbacks run on that thread. The
 * callback form of authCheck returns at once and, if the value is still unknown, starts a polling
 * thread.
 */
package com.prilevik.tobauthlib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthCheckServer {

    private static final String TAG = "AuthCheckServer";

    /**
     * -1 means not known yet; any other value makes authCheck return it without querying again.
     */
    private static final AtomicInteger mIsBDeviceByActivate = new AtomicInteger(-1);

    private static final Executor taskExecutor = Executors.newSingleThreadExecutor();

    private static class CheckBDeviceRunnable implements Runnable {

        /**
         * Held weakly so the polling thread does not keep the Context from being collected.
         */
        private final WeakReference<Context> mContext;
        private final CheckResultCallback mCheckResultCallback;
        /**
         * Attempts left; 60 attempts with a 500 ms pause each give about 30 seconds of polling.
         */
        private int mHolder = 60;

        public CheckBDeviceRunnable(Context context, CheckResultCallback checkResultCallback) {
            mContext = new WeakReference<>(context);
            mCheckResultCallback = checkResultCallback;
        }

        @Override
        public void run() {
            // Also stops as soon as any caller has cached a value other than -1.
            while (mHolder > 0 && mIsBDeviceByActivate.get() == -1) {
                mHolder--;
                mIsBDeviceByActivate.set(AuthCheckServer.authCheck(mContext.get()));
                try {
                    // The pause follows every attempt, the successful one included, so the
                    // callback comes up to 500 ms after the value is known.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Receives -1 if all 60 attempts found nothing.
            if (mCheckResultCallback != null) {
                mCheckResultCallback.checkResult(mIsBDeviceByActivate.get());
            }
        }
    }

    public interface CheckResultCallback {
        /**
         * @param code 鉴权的结果
         */
        void checkResult(int code);
    }

    /**
     * 同步授权接口
     *
     * @return int 返回码，结果中没有时为0
     */
    public static int featureAuth(Context context, String feature, String pkg) {
        // Blocks the calling thread for the duration of the provider call.
        Bundle extra = new Bundle();
        extra.putString("pkg", pkg);
        Bundle result = featureAuth(context, feature, extra);
        if (result != null) {
            return result.getInt("code", 0);
        }
        return 0;
    }

    /**
     * 异步授权接口
     */
    public static void featureAuthAsync(Context context, String feature, String pkg, IFeatureAuthCallback callback) {
        // The callback is invoked on the executor thread, not the caller's.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle extra = new Bundle();
                extra.putString("pkg", pkg);
                Bundle result = featureAuth(context, feature, extra);
                int code = 0;
                if (result != null) {
                    code = result.getInt("code", 0);
                }
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }
        });
    }

    /**
     * 异步授权接口，附带额外数据
     */
    public static void featureAuthAsync(Context context, String feature, Bundle extras, IFeatureAuthCallback callback) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result = featureAuth(context, feature, extras);
                int code = 0;
                if (result != null) {
                    code = result.getInt("code", 0);
                }
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }
        });
    }

    /**
     * 通过token进行鉴权，鉴权结果依然从Callback中获取
     *
     * @param context Context.
     * @param feature 鉴权Feature
     * @param extras  其他辅助数据，透传
     * @param callback 回调
     */
    public static void featureAuthByTokenAsync(final Context context, final String feature, final Bundle extras, final IFeatureAuthCallback callback) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result = featureAuthByToken(context, feature, extras);
                int code = 0;
                if (result != null) {
                    code = result.getInt("code", 0);
                }
                if (callback != null) {
                    callback.onResult(code, result);
                }
            }
        });
    }

    /**
     * 通过token进行鉴权
     *
     * @param context Context.
     * @param feature 鉴权Feature
     * @return 鉴权得到的token
     */
    public static String featureAuthByToken(Context context, String feature) {
        // An empty string is returned when the result has no "token" entry.
        Bundle result = featureAuthByToken(context, feature, null);
        String token = "";
        if (result != null) {
            token = result.getString("token", "");
        }
        return token;
    }

    /**
     * 通过token进行鉴权
     * @param context Context.
     * @param feature 鉴权feature
     * @param extras 鉴权信息
     * @return 鉴权结果
     */
    public static Bundle featureAuthByToken(Context context, String feature, Bundle extras) {
        // A caller-supplied Bundle is changed in place, so the "by_token" flag stays set in the
        // caller's object.
        Bundle bundle = extras;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("by_token", true);
        return featureAuth(context, feature, bundle);
    }

    public static Bundle featureAuth(Context context, String feature, Bundle extra) {

        // A null context gives an empty Bundle, which callers read as code 0 and token "".
        if (context == null) {
            return new Bundle();
        }

        ContentResolver resolver = context.getContentResolver();
        Bundle result = null;
        try {
            // Any exception from the provider, such as one that cannot be resolved, is logged and
            // turned into an empty Bundle.
            result = resolver.call(AuthDataContent.CONTENT_URI, "featureAuth", feature, extra);
        } catch (Exception e) {
            Log.e(TAG, "featureAuth exception", e);
        }
        if (result == null) {
            return new Bundle();
        }
        return result;
    }

    /**
     * Needs a non-null context unless a value is already cached.
     */
    public static int authCheck(Context context) {
        if (mIsBDeviceByActivate.get() != -1) {
            return mIsBDeviceByActivate.get();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(AuthDataContent.CONTENT_URI,
                AuthDataContent.PROJECTIONS,
                null,
                null);

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                Log.i(TAG, "readData SIZE = " + cursor.getCount());
                // The first row with an ENABLE column decides; since the column index is the same
                // for every row, only the first row is really checked.
                if (cursor.moveToFirst()) {
                    do {
                        int enable_col = cursor.getColumnIndex("ENABLE");
                        if (enable_col >= 0) {
                            int enable = cursor.getInt(enable_col);
                            mIsBDeviceByActivate.set(enable);
                            Log.i(TAG, "enable " + enable + " , " + mIsBDeviceByActivate.get());
                            // The cursor is closed before returning, on this path as on the
                            // others.
                            cursor.close();
                            return enable;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                Log.i(TAG, "cursor size 0");
                cursor.close();
            }
        } else {
            Log.i(TAG, "cursor size 0");
        }
        // -1 is returned for a null cursor, no rows, or no ENABLE column, and is not cached, so
        // the next call queries again.
        return -1;
    }

    /**
     * A return of -1 means the answer is pending and will reach the callback later; when the value
     * is known at once, the callback is not invoked.
     */
    public static int authCheck(Context context, CheckResultCallback checkResultCallback) {
        if (mIsBDeviceByActivate.get() == -1) {
            mIsBDeviceByActivate.set(AuthCheckServer.authCheck(context));
            if (mIsBDeviceByActivate.get() == -1) {
                // Every call that finds the value unknown starts its own polling thread; all of
                // them stop once any one caches a result.
                new Thread(new CheckBDeviceRunnable(context, checkResultCallback)).start();
                return -1;
            }
            return mIsBDeviceByActivate.get();
        }
        return mIsBDeviceByActivate.get();
    }
}
