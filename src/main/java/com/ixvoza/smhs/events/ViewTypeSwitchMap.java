/*
 * Builds a table from each ViewType ordinal to a case number from 1 to 5 in declaration order.
 * Each entry is guarded, so a constant missing at run time leaves the others set and its slot
 * stays 0.
 */
package com.ixvoza.smhs.events;

class ViewTypeSwitchMap {
	static final int map[];

	static
	{
		map = new int[BaseEvent.ViewType.values().length];
		try
		{
			map[BaseEvent.ViewType.WIDGET_SMALL.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			map[BaseEvent.ViewType.WIDGET_BIG.ordinal()] = 2;
		}
		catch(NoSuchFieldError e1) { }
		try
		{
			map[BaseEvent.ViewType.APP.ordinal()] = 3;
		}
		catch(NoSuchFieldError e2) { }
		try
		{
			map[BaseEvent.ViewType.HTCFEED.ordinal()] = 4;
		}
		catch(NoSuchFieldError e3) { }
		try
		{
			map[BaseEvent.ViewType.SSTREAM.ordinal()] = 5;
		}
		catch(NoSuchFieldError e4) { }
	}
}
