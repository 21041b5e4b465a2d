package com.kb.Carrom3DFulla;

import java.util.ArrayList;

/**
 * Same pooling as Vector2fFactory, for float[4] vectors (x, y, z, w).
 */
class Float4Factory extends ObjectFactory
{
	private ArrayList<float[]> al = new ArrayList<float[]>();
	
	public Float4Factory()
	{
	}
	
	public float[] Fetch()
	{
		// When the pool is used up it grows by incr arrays. A fetched array keeps the values it
		// last held; FetchInit sets all four.
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new float[4]);
			}
			cnt = al.size();
		}
		return al.get(idx++);
	}
	
	public float[] FetchInit(float a, float b, float c, float d)
	{
		float[] v = Fetch();
		v[0] = a;
		v[1] = b;
		v[2] = c;
		v[3] = d;
		return v;
	}
}
