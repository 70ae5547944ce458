package com.example.videoplugin;

public final class R {
    private R() {}
}
