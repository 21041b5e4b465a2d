package com.kb.Carrom3DFulla;

/**
 * One entry of the renderer's command queue: what to do, and an optional argument (a MotionEvent
 * for HandleTouchEvent, a String for ShowDebugText).
 */
class UserCommand
{
	public UserCommandType type;
	/**
	 * Null when the one-argument constructor made the command.
	 */
	public Object param1;
	
	public UserCommand(UserCommandType t)
	{
		this(t, null);
	}
	
	public UserCommand(UserCommandType t, Object param)
	{
		type = t;
		param1 = param;
	}
}
