/*
 * Holds one process-wide static boolean, false until a caller sets it.
 */
package com.igaworks.adpopcorn.cores.common;

public class InitFlag {
	public static boolean enabled = false;
	public InitFlag(){}
}
