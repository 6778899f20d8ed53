/*
 * A mutable pair of strings with public fields and no methods.
 */
package com.renrano.bestvideodownloader.model;

public final class StringPair {
	public String first;
	public String second;
}
