package com.ixvoza.smhs.support;

/**
 * Maps each Logger.Mode ordinal to a case number starting at 1, and unlisted modes stay 0. Each
 * entry is guarded so a constant missing at run time leaves the others set.
 */
class LogModeSwitchMap {
	static final int map[];

	static
	{
		map = new int[Logger.Mode.values().length];
		try
		{
			map[Logger.Mode.NORMAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			map[Logger.Mode.SILENT.ordinal()] = 2;
		}
		catch(NoSuchFieldError e1) { }
		try
		{
			map[Logger.Mode.NONE.ordinal()] = 3;
		}
		catch(NoSuchFieldError e2) { }
	}
}
