package com.example.android.trivialdrivesample;

public final class R {
    private R() {
    }
}
