/*
 * Lists the command bytes written to a digital photogate, each carried in controlType; the fence
 * commands T1 to T10 take the consecutive codes 0x11 to 0x1A, after the four codes 0x00 to 0x03.
 */
package com.welsano.enums;

/** Commands written to a digital photogate; controlType is the byte sent. */
public enum SMBL_PHOTOGATE_MTREQUEST_COMMAND {
    DPC_START_CMD_RESET(0x00),
    DPC_TIME_T1_LOW(0x01),
    DPC_TIME_T2_HIGH(0x02),
    DPC_TIME_T3_LOW_AND_HIGH(0x03),
    DPC_TIME_FENCE_T1(0x11),
    DPC_TIME_FENCE_T2(0x12),
    DPC_TIME_FENCE_T3(0x13),
    DPC_TIME_FENCE_T4(0x14),
    DPC_TIME_FENCE_T5(0x15),
    DPC_TIME_FENCE_T6(0x16),
    DPC_TIME_FENCE_T7(0x17),
    DPC_TIME_FENCE_T8(0x18),
    DPC_TIME_FENCE_T9(0x19),
    DPC_TIME_FENCE_T10(0x1A);

    public final int controlType;

    SMBL_PHOTOGATE_MTREQUEST_COMMAND(int type) {
        controlType = type;
    }
}
