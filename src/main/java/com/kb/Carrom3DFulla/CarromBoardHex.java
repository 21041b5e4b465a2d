package com.kb.Carrom3DFulla;

/**
 * The six-sided carrom board: six walls with a pocket in each corner, the players' baselines on
 * opposite sides, and its own art (carrom_hex_mm, carrom_hex_mm2). Everything else is the square
 * board's.
 */
public class CarromBoardHex extends CarromBoardSquare
{
	CarromBoardHex()
	{
		// Sides lie 60 degrees apart; two players sit at sides 0 and 3.
		numSides = 6;
		boardTextures = new int[] {R.drawable.carrom_hex_mm, R.drawable.carrom_hex_mm2};
	}

	@Override
	String GetGameSvrBoardType()
	{
		return "HexCarromV10";
	}
}
