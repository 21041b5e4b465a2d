package com.kb.Carrom3DFulla;

public class PoolRegular8Ball extends GameBoard {

	/**
	 * Data objects:
	 */
	static Mesh tableMesh  = null;
	static Mesh cushionMesh= null;
	static Mesh railMesh   = null;
	static Mesh cueMesh= null;

	Vector2f[] pockets = new Vector2f[6];
	Wall[] walls = new Wall[24];
	Vector2f [] pointerTiltAxis = new Vector2f [6];
	float fallOffPocketDist2 = 0;
	Vector2f headSpot = new Vector2f(0,0);
	Vector2f footSpot = new Vector2f(0,0);
	float tableScale = 1.0f; int tableOpen = 0;

	protected int cueBallIdx = 0;

	void ReSpotBall(int ballIdx, float x)
	{
		float y = 0.0f;

		for(;;) {
			boolean bFreeSpot = true;
			for(int k=0; k < MAXCOINS; k++)
			{
				if (aCoins[k].eActive == Coin.Status.Active)
				{
					float dx = aCoins[k].pos.x - x;
					float dy = aCoins[k].pos.y - y;

					if ((dx*dx + dy*dy) < PoolBall.dee2)
					{
						bFreeSpot = false;
						break;
					}
				}
			}
			if (bFreeSpot) { break; };

			// Step along the x axis; wrap back to the centre when past the foot end.
			x += PoolBall.radius;
			if (x >= ( 2.0f*footSpot.x - PoolBall.radius	)) 	{ x = 0.0f; }
		}

		aCoins[ballIdx].curBaseY = aCoins[ballIdx].boardBaseY;
		aCoins[ballIdx].eActive = Coin.Status.Active;
		AddMarshalCoin(ballIdx, x, y, Coin.Status.Active);
	}

	void ReSpot8Ball()
	{
		ReSpotBall(8, footSpot.x + 2.0f*Utils.sqrtf(3.0f) * (PoolBall.radius + coinGap));

	}

	@Override
	protected void UpdateScorePanel()
	{
		int player1Icon = R.drawable.snkr_col;
		int player2Icon = R.drawable.snkr_col;

		if		(tableOpen == 1) {player1Icon = R.drawable.pool_sol; player2Icon = R.drawable.pool_stp;}
		else if(tableOpen == 2) {player1Icon = R.drawable.pool_stp; player2Icon = R.drawable.pool_sol;}

		String score1 = GetPlayerScore(0);
		String score2 = GetPlayerScore(1);

		if (nCurPlayer != 0) {player1Icon = -1;}
		if (nCurPlayer != 1) {player2Icon = -1;}

		SetScorePanelText(score1, score2,
				player1Icon, player2Icon);
	}

	@Override
	protected void ClearPocketedCoins()
	{
		if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket)
		{
			aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
		}

		if (nCoinsPocketed > 0)
		{
			for (int i = 1; i < MAXCOINS; i++)
		    {
		        if (aCoins[i].eActive == Coin.Status.InPocket) {aCoins[i].SetActive(Coin.Status.Inactive);}
		    }

			nCoinsPocketed = 0;
		}

	}

	protected void InitializeRoundedHexWalls()
	{
		float rf_x=0, rf_y=0;
		if (tableScale != 1.f)
		{
			rf_x = 191.2f*(tableScale-1.f)*Utils.cos30; rf_y = 191.2f*(tableScale-1.f)*Utils.sin30;
		}

		/* -------------- MAIN RAILS */
		walls[0].Pt1 = new Vector2f(-16.801f, 170.300f);  walls[0].Pt2 = new Vector2f(-139.084f, 99.700f);
		walls[1].Pt1 = new Vector2f(-155.885f, 70.600f);  walls[1].Pt2 = new Vector2f(-155.885f, -70.600f);
		walls[2].Pt1 = new Vector2f(-139.084f, -99.700f); walls[2].Pt2 = new Vector2f(-16.801f, -170.300f);
		walls[3].Pt1 = new Vector2f(16.801f, -170.300f);  walls[3].Pt2 = new Vector2f(139.084f, -99.700f);
		walls[4].Pt1 = new Vector2f(155.885f, -70.600f);  walls[4].Pt2 = new Vector2f(155.885f, 70.600f);
		walls[5].Pt1 = new Vector2f(139.084f, 99.700f);   walls[5].Pt2 = new Vector2f(16.801f, 170.300f);
		/* ---------- POCKET SEGMENTS */
		final float xPt1 = 5.811f, yPt1= 200.774f;
		final float xPt2 = 170.970f, yPt2 = 105.419f;
		final float xCp1 = 176.781f, yCp1 = 95.355f;
		walls[6].Pt1 = new Vector2f(-xPt1, yPt1);  walls[6].Pt2 = new Vector2f(-10.199f, 178.188f);
		walls[7].Pt1 = new Vector2f(-149.216f, 97.927f);  walls[7].Pt2 = new Vector2f(-xPt2, yPt2);
		walls[8].Pt1 = new Vector2f(-xCp1, yCp1); walls[8].Pt2 = new Vector2f(-159.415f, 80.261f);

		walls[9].Pt1 = new Vector2f(-159.415f, -80.261f);  walls[9].Pt2 = new Vector2f(-xCp1, -yCp1);
		walls[10].Pt1 = new Vector2f(-xPt2, -yPt2);  walls[10].Pt2 = new Vector2f(-149.216f, -97.927f);
		walls[11].Pt1 = new Vector2f(-10.199f, -178.188f); walls[11].Pt2 = new Vector2f(-xPt1, -yPt1);

		walls[12].Pt1 = new Vector2f(xPt1, -yPt1);  walls[12].Pt2 = new Vector2f(10.199f, -178.188f);
		walls[13].Pt1 = new Vector2f(149.216f, -97.927f);   walls[13].Pt2 = new Vector2f(xPt2, -yPt2);
		walls[14].Pt1 = new Vector2f(xCp1, -yCp1);  walls[14].Pt2 = new Vector2f(159.415f, -80.261f);

		walls[15].Pt1 = new Vector2f(159.415f, 80.261f);   walls[15].Pt2 = new Vector2f(xCp1, yCp1);
		walls[16].Pt1 = new Vector2f(xPt2, yPt2);   walls[16].Pt2 = new Vector2f(149.216f, 97.927f);
		walls[17].Pt1 = new Vector2f(10.199f, 178.188f);  walls[17].Pt2 = new Vector2f(xPt1, yPt1);
		/* ---------- POCKET BACKS --------- */
		walls[18].Pt1 = new Vector2f(xPt1, yPt1);   walls[18].Pt2 = new Vector2f(-xPt1, yPt1);
		walls[19].Pt1 = new Vector2f(-xPt2 , yPt2);  walls[19].Pt2 = new Vector2f(-xCp1 , yCp1);

		walls[20].Pt1 = new Vector2f(-xCp1 , -yCp1);  walls[20].Pt2 = new Vector2f(-xPt2, -yPt2);
		walls[21].Pt1 = new Vector2f(-xPt1, -yPt1);  walls[21].Pt2 = new Vector2f(xPt1, -yPt1);

		walls[22].Pt1 = new Vector2f(xPt2, -yPt2);  walls[22].Pt2 = new Vector2f( xCp1, -yCp1);
		walls[23].Pt1 = new Vector2f(xCp1, yCp1);  walls[23].Pt2 = new Vector2f( xPt2, yPt2);

		/* ----------- COLLISION PATTERNS */
		walls[0].collisionPattern = 23812;
		walls[1].collisionPattern = 1285;
		walls[2].collisionPattern = 343;
		walls[3].collisionPattern = 8378;
		walls[4].collisionPattern = 41120;
		walls[5].collisionPattern = 60032;
		walls[6].collisionPattern = 24320;
		walls[7].collisionPattern = 3584;
		walls[8].collisionPattern = 1792;
		walls[9].collisionPattern = 13;
		walls[10].collisionPattern = 11;
		walls[11].collisionPattern = 95;
		walls[12].collisionPattern = 250;
		walls[13].collisionPattern = 112;
		walls[14].collisionPattern = 224;
		walls[15].collisionPattern = 45056;
		walls[16].collisionPattern = 53248;
		walls[17].collisionPattern = 64000;
		walls[18].collisionPattern = 52224;
		walls[19].collisionPattern = 3328;
		walls[20].collisionPattern = 7;
		walls[21].collisionPattern = 51;
		walls[22].collisionPattern = 176;
		walls[23].collisionPattern = 57344;
		/* ---------------------------------------- */
		walls[0].collisionPatternPt1 = 23808;
		walls[0].collisionPatternPt2 = 3840;
		walls[1].collisionPatternPt1 = 1796;
		walls[1].collisionPatternPt2 = 269;
		walls[2].collisionPatternPt1 = 15;
		walls[2].collisionPatternPt2 = 87;
		walls[3].collisionPatternPt1 = 186;
		walls[3].collisionPatternPt2 = 240;
		walls[4].collisionPatternPt1 = 8416;
		walls[4].collisionPatternPt2 = 45184;
		walls[5].collisionPatternPt1 = 61440;
		walls[5].collisionPatternPt2 = 59904;

		/* ----------- CORNERS - ESSENTIAL for ROUNDED RAILS ---- */
		walls[0].cornerCenter1 = new Vector2f(-24.301f, 183.291f); walls[0].cornerCenter2 = new Vector2f(-146.584f, 112.691f);
		walls[0].cornerRadius1 = walls[0].cornerRadius2 = 15.f;
		walls[1].cornerCenter1 = new Vector2f(-170.885f, 70.600f); walls[1].cornerCenter2 = new Vector2f(-170.885f, -70.600f);
		walls[1].cornerRadius1 = walls[1].cornerRadius2 = 15.f;
		walls[2].cornerCenter1 = new Vector2f(-146.584f, -112.691f); walls[2].cornerCenter2 = new Vector2f(-24.301f, -183.291f);
		walls[2].cornerRadius1 = walls[2].cornerRadius2 = 15.f;
		walls[3].cornerCenter1 = new Vector2f(24.301f, -183.291f);walls[3].cornerCenter2 = new Vector2f(146.584f, -112.691f);
		walls[3].cornerRadius1 = walls[3].cornerRadius2 = 15.f;
		walls[4].cornerCenter1 = new Vector2f(170.885f, -70.600f); walls[4].cornerCenter2 = new Vector2f(170.885f, 70.600f);
		walls[4].cornerRadius1 = walls[4].cornerRadius2 = 15.f;
		walls[5].cornerCenter1 = new Vector2f(146.584f, 112.691f); walls[5].cornerCenter2 = new Vector2f(24.301f, 183.291f);
		walls[5].cornerRadius1 = walls[5].cornerRadius2 = 15.f;
		/* ----------------------------------------- */
		for (int  i=6; i<walls.length; i++)
		{
			walls[i].collisionPatternPt1 = 0;
			walls[i].collisionPatternPt2 = 0;

			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f(0,0);
			walls[i].cornerRadius1=walls[i].cornerRadius2 = 0.0f;
		};
		/* -- PERFORM TABLE-SCALING ------ */
		{
			for (int  i=0; i<walls.length; i++)
			{
				if ((walls[i].Pt1.x > -100.f) && (walls[i].Pt1.x < 100.f))
				{
					walls[i].Pt1.y += (walls[i].Pt1.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					walls[i].Pt1.x += (walls[i].Pt1.x < -100.f) ? -rf_x : rf_x;
					walls[i].Pt1.y += (walls[i].Pt1.y < 0.f) ? -rf_y : rf_y;
				}

				if ((walls[i].Pt2.x > -100.f) && (walls[i].Pt2.x < 100.f))
				{
					walls[i].Pt2.y += (walls[i].Pt2.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					walls[i].Pt2.x += (walls[i].Pt2.x < -100.f) ? -rf_x : rf_x;
					walls[i].Pt2.y += (walls[i].Pt2.y < 0.f) ? -rf_y : rf_y;
				}

				if (i < 6)
				{
					if ((walls[i].cornerCenter1.x > -100.f) && (walls[i].cornerCenter1.x < 100.f))
					{
						walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
					}
					else
					{
						walls[i].cornerCenter1.x += (walls[i].cornerCenter1.x < -100.f) ? -rf_x : rf_x;
						walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0.f) ? -rf_y : rf_y;
					}

					if ((walls[i].cornerCenter2.x > -100.f) && (walls[i].cornerCenter2.x < 100.f))
					{
						walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
					}
					else
					{
						walls[i].cornerCenter2.x += (walls[i].cornerCenter2.x < -100.f) ? -rf_x : rf_x;
						walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0.f) ? -rf_y : rf_y;
					}

				}
			}
		}
		/* --------------------------------------------------------- */
		pockets[0] = new Vector2f(0, 191.200f); pockets[1] = new Vector2f(-165.584f, 95.600f);
		pockets[2] = new Vector2f(-165.584f, -95.600f);
		pockets[3] = new Vector2f(0, -191.200f);
		pockets[4] = new Vector2f(165.584f, -95.600f); pockets[5] = new Vector2f(165.584f, 95.600f);

		{
			for (int i=0; i<6; i++)
			{
				if ((pockets[i].x > -100.f) && (pockets[i].x < 100.f))
				{
					pockets[i].y += (pockets[i].y < 0.f) ? -2.f*rf_y : 2.f*rf_y;
				}
				else
				{
					pockets[i].x += (pockets[i].x < -100.f) ? -rf_x : rf_x;
					pockets[i].y += (pockets[i].y < 0.f) ? -rf_y : rf_y;
				}

				Vector2f uNorm = new Vector2f();
				vector2fFactory.FetchInit(pockets[i].x, pockets[i].y).UnitNormal(uNorm);
				pointerTiltAxis[i] = uNorm;
				vector2fFactory.Release(1);
			}

		}
		/* ----------------------------------------- */
		fallOffPocketDist2 = 10.5f;
		fallOffPocketDist2 *= fallOffPocketDist2;
		/* ----------------------------------------- */
		for (int i=0; i<walls.length; i++)
		{
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}

		footSpot.x = 65.0f  + (65.0f*rf_x)/walls[4].Pt1.x;
		headSpot.x = -100.0f - (100.0f*rf_x)/walls[4].Pt1.x;

		tableMesh 	 = PoolHexTableHiresGeometry.CreateMesh(rf_x, rf_y);
		cushionMesh  = PoolHexRoundedCushionGeometry.CreateMesh(rf_x, rf_y);
		railMesh 	 = PoolHexRailHiresGeometry.CreateMesh(rf_x, rf_y);
		cueMesh		 = PoolRegularCueHiresGeometry.CreateMesh();
	}


}
