package com.dalvaria.catappultpaysdk;

public final class R {
    private R() {}
}
