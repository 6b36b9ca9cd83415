package com.welsano.enums;

/** Whether a sensor is calibrated by its listed functions or by code written for its kind. */
public enum CALIBRATION_TYPE {
    CAL_TYPE_FUNC_DEFINE,
    CAL_TYPE_CODE_DEFINE
}
