package com.kb.Carrom3DFulla;

import java.util.ArrayList;

/**
 * Same pooling as Vector2fFactory, for 4x4 matrices.
 */
class MatrixFFactory extends ObjectFactory
{
	private ArrayList<MatrixF> al = new ArrayList<MatrixF>();
	
	public MatrixFFactory()
	{
	}
	
	public MatrixF Fetch()
	{
		// Grows by incr only when every pooled matrix is out; matrices are never removed, so the
		// pool keeps its largest size.
		if (idx >= cnt)
		{
			for (int i = 0; i < incr; i++)
			{
				al.add(new MatrixF());
			}
			cnt = al.size();
		}
		// The matrix may hold values from earlier use; callers set it before reading it.
		return al.get(idx++);
	}
}
