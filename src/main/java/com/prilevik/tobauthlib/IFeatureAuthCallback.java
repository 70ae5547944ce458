package com.prilevik.tobauthlib;

import android.os.Bundle;

/**
 * Receives the answer of an asynchronous feature authorisation, on AuthCheckServer's worker thread.
 */
public interface IFeatureAuthCallback {
    void onResult(int code, Bundle result);
}
