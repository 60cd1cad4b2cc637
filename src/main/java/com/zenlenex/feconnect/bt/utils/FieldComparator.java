/*
 * Orders Field objects by ascending position, so sorting puts lower positions first and treats
 * equal positions as ties.
 */
package com.zenlenex.feconnect.bt.utils;

import com.zenlenex.feconnect.bt.database.objects.Field;

import java.util.Comparator;

public class FieldComparator implements Comparator<Field>
{

	@Override
	public int compare(Field o1, Field o2)
	{
		if(o1.getPosition() > o2.getPosition())
		{
			return 1;
		}
		else if(o1.getPosition() < o2.getPosition())
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

}
