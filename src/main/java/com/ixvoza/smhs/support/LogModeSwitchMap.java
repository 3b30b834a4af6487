package com.ixvoza.smhs.support;

/**
 * Maps each LogMode ordinal to a case number starting at 1, and unlisted modes stay 0. Each
 * entry is guarded so a constant missing at run time leaves the others set.
 */
class LogModeSwitchMap {
	static final int map[];

	static
	{
		map = new int[LogMode.values().length];
		try
		{
			map[LogMode.NORMAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			map[LogMode.SILENT.ordinal()] = 2;
		}
		catch(NoSuchFieldError e1) { }
		try
		{
			map[LogMode.NONE.ordinal()] = 3;
		}
		catch(NoSuchFieldError e2) { }
	}
}
