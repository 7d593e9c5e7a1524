package com.soldaria.GTclass;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	public static final class permission {
		public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
		public static final String JPUSH_MESSAGE = "com.soldaria.GTclass.permission.JPUSH_MESSAGE";
	}
}
