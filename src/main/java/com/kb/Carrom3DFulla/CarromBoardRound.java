package com.kb.Carrom3DFulla;

/**
 * The round carrom board: one round cushion 25 coin radii from the centre, four pockets cut into
 * it on the diagonals, the square board's baselines, and its own art (carrom_rnd_mm,
 * carrom_rnd_mm2). Everything else is the square board's.
 */
public class CarromBoardRound extends CarromBoardSquare
{
	CarromBoardRound()
	{
		boardTextures = new int[] {R.drawable.carrom_rnd_mm, R.drawable.carrom_rnd_mm2};
	}

	@Override
	String GetGameSvrBoardType()
	{
		return "RoundCarromV10";
	}

	@Override
	void InitializeWalls()
	{
		super.InitializeWalls();
		float rc = CoinRadius();
		// Set after super builds the square walls and pockets, which this board then reshapes.
		boundaryRadius = 25.0f * rc;
		// With no straight walls, only the rim check in CheckCoinWallCollision applies, with o2 =
		// MAXCOINS.
		walls = new Wall[0];
		// Each pocket touches the rim from inside, on the diagonal.
		for (int k = 0; k < pockets.length; k++)
			pockets[k].Normalize().mulInPlace(boundaryRadius - pocketRadius);
		outerRadius = boundaryRadius + borderWidth;
		float y = aCoins[0].boardBaseY;
		// A 32-sided prism stands in for the round surface.
		Geometry.FillPlaceholderPrism(Outline(32, boundaryRadius, 90), null, y - (2 * rc), y);
		boardMesh = Geometry.CreateMesh();
		Geometry.FillPlaceholderPrism(Outline(32, outerRadius, 90), Outline(32, boundaryRadius, 90), y - (2 * rc), y + (1.5f * rc));
		borderMesh = Geometry.CreateMesh();
	}
}
