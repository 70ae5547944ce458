package com.example.arcsafpicker;

public final class R {
    private R() {}
}
