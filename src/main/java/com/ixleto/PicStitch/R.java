package com.ixleto.Picstitch;

public final class R {

    private R() {}
}
