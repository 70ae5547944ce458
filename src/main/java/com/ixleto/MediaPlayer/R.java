package com.ixleto.mediaplayer;

public final class R {
    private R() {
    }
}
