package com.torvozo.common_libs;

public final class R {
    private R() {
    }
}
