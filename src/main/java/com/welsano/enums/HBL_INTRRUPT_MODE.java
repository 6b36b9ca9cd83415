package com.welsano.enums;

/** One read on request, or reads driven by the interface's timer; mValue is the code sent. */
public enum HBL_INTRRUPT_MODE {
    HBL_ONESHOT(0),
    HBL_INTERRUPT(1);

    public final int mValue;

    HBL_INTRRUPT_MODE(int value) {
        mValue = value;
    }
}
