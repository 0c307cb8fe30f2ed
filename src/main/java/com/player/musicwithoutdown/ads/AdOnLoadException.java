/*
 * A checked exception that carries a message about an ad failing to load.
 */
package com.player.musicwithoutdown.ads;

public class AdOnLoadException extends Exception {
	public AdOnLoadException(String msg) {
		super(msg);
	}
}
