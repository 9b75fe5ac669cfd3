/*
 * Seven int type codes numbered 1 to 7 with no gaps; 0 is not used.
 */
package com.selnotor.type;

public class PrisonerDataType {
    public static final int TYPE_SCORE = 1;

    public static final int TYPE_COMMUTATION = 2;

    public static final int TYPE_WORK = 3;

    public static final int TYPE_TREATMENT = 4;

    public static final int TYPE_WALLET = 5;

    public static final int TYPE_STUDY = 6;

    public static final int TYPE_FAMILY_MEETING = 7;
}
