/*
 * One row read by getEntries, with _id kept as text.
 */
package com.renrano.bestvideodownloader.model;

public final class BrowserEntry
{
	public String rowId;
	public String name;
	public String url;
}
