/*
 * Declares the custom JPush message permission name as a string constant.
 */
package com.selnotor;

public final class Manifest {
    public static final class permission {
		  public static final String JPUSH_MESSAGE="com.selnotor.permission.JPUSH_MESSAGE"; 
	}
}
