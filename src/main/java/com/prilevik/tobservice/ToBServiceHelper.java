/*
 * Keeps one process-wide connection to ToBService: bindTobService stores the Context and binds
 * with a shared ServiceConnection, and on connection the binder is wrapped, linked to death and
 * reported as true to the BindCallBack. getServiceBinder hands out a new proxy over the live
 * binder, or starts a rebind and returns null when the binder is dead. Binder death reports false
 * and rebinds with the last stored Context, while unBindTobService drops the callback and binder
 * and unbinds. getServiceBinder returns a proxy only after a bind has completed.
 */
package com.prilevik.tobservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.prilevik.tobservice.impl.ToBServiceProxyImpl;
import com.prilevik.tobservice.interfaces.IToBService;

public class ToBServiceHelper {

    private static final String TAG = "ToBService";

    /**
     * Created on the first getInstance call.
     */
    private static ToBServiceHelper instance;

    /**
     * Null until onServiceConnected and again after unBindTobService; neither
     * onServiceDisconnected nor binderDied clears it.
     */
    private IToBService serviceBinder;

    private BindCallBack mCallBack;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected ");
            serviceBinder = IToBService.Stub.asInterface(service);
            if (serviceBinder == null) {
                Log.e(TAG, "onServiceConnected: fail");
                return;
            } else {
                try {
                    Log.d(TAG, "serviceBinder linkToDeath");
                    // Makes binderDied fire if the service's process dies.
                    service.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (mCallBack != null) {
                    mCallBack.bindCallBack(true);
                }

            }
            Log.e(TAG, "onServiceConnected: success");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            // serviceBinder is kept here, so the liveness check in getServiceBinder is what
            // triggers a rebind afterwards.
            if (mCallBack != null) {
                mCallBack.bindCallBack(false);
            }
        }
    };

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e(TAG, "binderDied ");
            if (mCallBack != null) {
                mCallBack.bindCallBack(false);
            }
            if (serviceBinder != null) {
                // The dead binder's recipient is removed before rebinding; the next
                // onServiceConnected links the new binder.
                serviceBinder.asBinder().unlinkToDeath(mDeathRecipient, 0);
                bindTobService(mContext);
            }
        }
    };
    private Context mContext;


    private ToBServiceHelper() {

    }

    public static ToBServiceHelper getInstance() {
        if (instance == null) {
            instance = new ToBServiceHelper();
        }
        return instance;
    }

    public IToBService getServiceBinder() {
        if (serviceBinder == null) {
            Log.e(TAG, "getServiceBinder: Please bind ToBService first");
            return null;
        }
        // Both checks must pass, and each call wraps the same binder in a new ToBServiceProxyImpl.
        if (serviceBinder.asBinder().isBinderAlive() && serviceBinder.asBinder().pingBinder()) {
            return new ToBServiceProxyImpl(serviceBinder);
        } else {
            Log.e(TAG, "getServiceBinder: Lost connection with ToBService and needs to be rebound");
            // The caller gets null and can retry after the callback reports true.
            bindTobService(mContext);
            return null;
        }
    }

    /**
     * Replaces the callback without binding; connect, disconnect and death events all report to
     * it.
     */
    public void setBindCallBack(BindCallBack bindCallBack) {
        this.mCallBack = bindCallBack;
    }


    /**
     * Bind the ToBService with a callback
     */
    public void bindTobService(Context context, BindCallBack bindCallBack) {
        this.mCallBack = bindCallBack;
        bindTobService(context);
    }

    /**
     * Bind the ToBService
     */
    public void bindTobService(Context context) {
        Log.d(TAG, "bindTobService ");
        // Stored so a rebind after binder death can reuse it.
        mContext = context;
        ComponentName componentName = new ComponentName("com.prilevik.tobservice", "com.prilevik.tobservice.service.ToBService");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setPackage(context.getPackageName());
        // BIND_AUTO_CREATE starts the service if it is not running; every bind reuses the same
        // conn object.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind the ToBService
     */
    public void unBindTobService(Context context) {
        // Cleared first so no later connection event reaches the old callback.
        if (mCallBack != null) {
            mCallBack = null;
        }

        // serviceBinder is only set once onServiceConnected has run. A bind still pending is
        // cancelled by unbinding as well.
        if (serviceBinder == null) {
            Log.e(TAG, "The service has not been bound yet.");
        }

        try {
            if (serviceBinder != null) {
                serviceBinder.asBinder().unlinkToDeath(mDeathRecipient, 0);
                serviceBinder = null;
            }
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; it is caught and printed here.
            context.unbindService(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BindCallBack {
        /**
         * true on connection; false on disconnection or binder death.
         */
        void bindCallBack(Boolean bindStatus);
    }
}
