/*
 * Keeps static state shared across callers: a class-locked integer starting at -1, a per-thread
 * slot, and fixed a_2 and b_2 instances, four of them public.
 */
package com.google.android.gms.dynamite;

import javax.annotation.concurrent.GuardedBy;

/**
 * Utility for loading dynamic feature modules.
 */
public final class DynamiteModule {
	@GuardedBy("DynamiteModule.class")
	private static int e = -1;

	/**
	 * Raw ThreadLocal, so each thread holds its own untyped value, which is null until that thread
	 * sets it.
	 */
	private static final ThreadLocal f = new ThreadLocal();
	private static final b_2 g = new c_2();
	public static final a_2 a = new d();
	private static final a_2 h = new e();
	public static final a_2 b = new f();
	public static final a_2 c = new g();
	public static final a_2 d = new h();
	private static final a_2 i = new i();
}
