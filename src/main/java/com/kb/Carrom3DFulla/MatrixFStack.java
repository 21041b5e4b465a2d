package com.kb.Carrom3DFulla;

import java.util.ArrayList;

/**
 * The ES2 stand-in for glPushMatrix/glPopMatrix: push copies a matrix's values onto the stack and
 * pop copies the top back into the given matrix. Slots are kept for reuse, so nesting allocates
 * only the first time it reaches a new depth.
 */
public class MatrixFStack
{
	private ArrayList<float[]> stack = new ArrayList<float[]>();
	private int depth = 0;
	
	public MatrixFStack()
	{
	}
	
	public void push(MatrixF m)
	{
		// A slot is added only at a depth never reached before; deeper slots stay for later
		// pushes.
		if (depth == stack.size())
		{
			stack.add(new float[16]);
		}
		System.arraycopy(m.f, 0, stack.get(depth++), 0, 16);
	}
	
	public void pop(MatrixF m)
	{
		// Each pop must match an earlier push; popping at depth 0 throws.
		System.arraycopy(stack.get(--depth), 0, m.f, 0, 16);
	}
}
