package com.kb.Carrom3DFulla;

/**
 * Bookkeeping shared by the pools of reusable objects: idx counts the objects handed out, cnt is the
 * pool size, and a subclass's Fetch grows the pool by incr when idx reaches cnt. Callers give
 * objects back in stack order with Release.
 */
class ObjectFactory
{
	protected int idx = 0;
	protected int cnt = 0;
	protected int incr = 8;
	
	public void Release(int n)
	{
		// n must not exceed the objects fetched and not yet released.
		idx -= n;
	}
	
	public int getIdx()
	{
		return idx;
	}
}
