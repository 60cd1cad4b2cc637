package com.zenlenex.feconnect.bt.utils;

import com.zenlenex.feconnect.bt.database.objects.FirmwareInfo;

import java.util.Comparator;

public class FirmwareInfoComparator implements Comparator<FirmwareInfo>
{
	/**
	 * Compares dotted versions numerically, so "1.10" is greater than "1.9". A non-numeric part
	 * throws NumberFormatException, and "1.0" counts as greater than "1".
	 */
	public static int versionCompare(String str1, String str2)
	{
		String[] vals1 = str1.split("\\.");
		String[] vals2 = str2.split("\\.");
		int i = 0;
		// set index to first non-equal ordinal or length of shortest
		// version string
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i]))
		{
			i++;
		}
		// compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length)
		{
			// Equal-looking parts such as "01" and "1" reach this numeric comparison because their
			// string equality fails.
			int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
			return Integer.signum(diff);
		}
		// the strings are equal or one string is a substring of the other
		// e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
		else
		{
			// With every shared part equal, the longer version is the greater one.
			return Integer.signum(vals1.length - vals2.length);
		}
	}

	@Override
	public int compare(FirmwareInfo first, FirmwareInfo second)
	{
		return versionCompare(first.getVersion(), second.getVersion());
	}

}
