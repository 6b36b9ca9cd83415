package com.welsano.enums;

/** What a photogate measures. */
public enum PHOTOGATE_MODE {
    PHOTOGATE_MODE_NONE,
    PHOTOGATE_MODE_DROPCOUNT
}
