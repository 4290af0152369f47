/*
 * Lazily created process-wide registry that maps names to their dialogs in a HashMap.
 */
package com.dralanix.uniwebview;

import java.util.Collection;
import java.util.HashMap;

/**
 * Keeps the web view dialogs by the name of the game object they belong to.
 */
public class UniWebViewManager
{
	private static UniWebViewManager instance;
	private final HashMap<String, UniWebViewDialog> dialogs = new HashMap<String, UniWebViewDialog>();

	public static UniWebViewManager Instance()
	{
		if(instance == null)
		{
			instance = new UniWebViewManager();
		}
		return instance;
	}

	public UniWebViewDialog getUniWebViewDialog(String name)
	{
		// Returns null for a name that was never set or has been removed.
		return dialogs.get(name);
	}

	public void setUniWebView(String name, UniWebViewDialog dialog)
	{
		// Putting a name that is already present replaces the earlier dialog in the map without
		// closing it.
		dialogs.put(name, dialog);
	}

	public void removeUniWebView(String name)
	{
		dialogs.remove(name);
	}

	public Collection<UniWebViewDialog> allDialogs()
	{
		// The collection is a live view of the map, so later puts and removals show through it.
		return dialogs.values();
	}
}
