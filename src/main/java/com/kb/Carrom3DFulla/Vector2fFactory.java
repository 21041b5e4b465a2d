/*
 * Pool of reusable Vector2f objects that uses the inherited idx, cnt and incr. Fetch grows the
 * list by incr vectors whenever idx reaches cnt. It hands out vectors without clearing them, so
 * FetchInit sets their fields.
 */
package com.kb.Carrom3DFulla;

import java.util.ArrayList;

class Vector2fFactory extends ObjectFactory
{
	private ArrayList<Vector2f> al = new ArrayList<Vector2f>();
	
	public Vector2fFactory()
	{
	}
	
	public Vector2f Fetch()
	{
		Vector2f v;
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new Vector2f());
			}
			cnt = al.size();
		}
		v = al.get(idx++);
		return v;
	}
	
	public Vector2f FetchInit(float x, float y)
	{
		Vector2f v = Fetch();
		v.x = x;
		v.y = y;
		return v;
	}
}
