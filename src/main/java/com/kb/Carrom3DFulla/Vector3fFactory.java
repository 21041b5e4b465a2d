/*
 * Pool of reusable Vector3f objects that uses the inherited idx, cnt and incr. When idx reaches
 * cnt, Fetch appends incr new vectors. Fetch does not reset a vector, so FetchInit sets all three
 * components.
 */
package com.kb.Carrom3DFulla;

import java.util.ArrayList;

class Vector3fFactory extends ObjectFactory
{
	private ArrayList<Vector3f> al = new ArrayList<Vector3f>();
	
	public Vector3fFactory()
	{
	}
	
	public Vector3f Fetch()
	{
		Vector3f v;
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new Vector3f());
			}
			cnt = al.size();
		}
		v = al.get(idx++);
		return v;
	}
	
	public Vector3f FetchInit(float x, float y, float z)
	{
		Vector3f v = Fetch();
		v.x = x;
		v.y = y;
		v.z = z;
		return v;
	}
}
