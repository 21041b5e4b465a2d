package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

/*
 * 8-ball pool board. The autoplayer routine works out a stroke, that is the cue
 * ball's position and the stroke vector, trying pockets, cushion rebounds and
 * intermediate balls in turn.
 */
public class PoolRegular8Ball extends GameBoard
{
	Vector2f pockets[] = new Vector2f[6];
	
	Vector2f headSpot = new Vector2f(0,0);
	Vector2f footSpot = new Vector2f(0,0);
	
	int tableOpen = 0;
	boolean breakingShot = true;

	protected int cueBallIdx = 0;

	@Override
	boolean ComputeAutoplayerStroke(Vector2f [] positionAndStroke)
	{
		int i, j, k;
		float distNearest2, d2;
		Vector2f S, S2;
		// The average of rolling and sliding friction serves as one friction value for every
		// travel-distance and speed estimate.
		float friction 	= (PoolBall.friction + PoolBall.slipFric)/2;
		Vector2f C;
		Vector2f B;
		short pocketBits;
		int pocketNearest;
		Vector2f P;
		float finalTargetVel;
		int targetBall;
		long ballBits;
		Vector2f C_I = null;
		Vector2f P_I = null;
		float finalTargetVel_I;
		float preCollStrikeVelAlongCollAxis, preCollIncidentVel;
		int nCurPoint = -1;

		
		Vector2f baseLinePos = null, strokeVector = null;
		
		S = aCoins[cueBallIdx].pos.Clone();

		int numObjBalls = 7;

		autoPlayPointCount = 0;
		autoPlayerBlindStroke = false;

		Utils.cosf(Utils.DegToRad(20));

		Vector2f[] gReboundPoints = new Vector2f[6]; // Maximum up to six rebound points on the cushions;
		Vector2f[] gReboundNormals = new Vector2f[6]; // Maximum up to six rebound normals on the cushions;

		Vector2f[] gStrikerReboundPoints = new Vector2f[6]; // Maximum up to six rebound points on the cushions;
		Vector2f[] gStrikerReboundNormals = new Vector2f[6]; // Maximum up to six rebound normals on the cushions;

		Vector2f [] tmpPockets = new Vector2f[6];
		
		float mag;
		// Equals the ball radius times √2; for r = 10 this is about 14.14. Moving a corner pocket
		// in by this much on both axes pulls it about two radii along the diagonal.
		float f2Rpl = 2* PoolBall.radius / 1.414f;
		
		// aim points pulled in from the pockets by about one ball diameter
		for (i = 0; i < 6; i++)
		{
			tmpPockets[i] = new Vector2f();

			if(GameSelection.tableShape == GameSelection.PoolTableShapes.Hexagonal)
			{
				mag = pockets[i].Length();
				tmpPockets[i].CopyOf(pockets[i]);
				// On the hexagonal table each pocket is pulled toward the centre along its own
				// radius by 1.5·f2Rpl. This needs a pocket length that is not zero.
				tmpPockets[i].mulInPlace((mag - 1.5f*f2Rpl)/mag);
			}
			else
			{
				// A pocket that lies on an axis (coordinate 0) is not moved along that axis, so
				// side pockets are only pulled in across the table.
				if (pockets[i].x < 0)
					 tmpPockets[i].x = pockets[i].x + f2Rpl;
				else if(pockets[i].x > 0)
					tmpPockets[i].x	= pockets[i].x - f2Rpl; 
				if (pockets[i].y < 0)
					 tmpPockets[i].y = pockets[i].y + f2Rpl;
				else if(pockets[i].y > 0)
					tmpPockets[i].y	= pockets[i].y - f2Rpl; 
			}
		}
		
		float mincosineAng = 1f, angOfIncidence, nearestCollDist, angOfIncidenceMin, angOfIncidenceMax;
		// This is stored squared, (2r)², so it can be compared with Length2 without a square root.
		nearestCollDist = PoolBall.radius + PoolBall.radius;
		nearestCollDist *= nearestCollDist;
		
		boolean useIntermediateBall, useObjectBallWallRebound, useCueBallWallRebound, ignorePockets;
		useIntermediateBall = useObjectBallWallRebound = useCueBallWallRebound = ignorePockets = false;
		
		angOfIncidenceMin = angOfIncidence = 45;
		angOfIncidenceMax = 60;
		Vector2f CP;

		strokeSearch:
		while (true)
		{
			if(bOpeningShot  || breakingShot || autoPlayerBlindStroke)
			{
				// prepare to play.
				S2 = headSpot.Clone();

				// randomise the break position.
				if(bOpeningShot  || breakingShot)
					S2.Translate2DInPlace(40 - (float) (Math.random() * 80),  60 - (float) (Math.random() * 120));
					
				baseLinePos = GetBaseLinePosition(S2);
				S2 = footSpot.Clone();
				
				if(bOpeningShot  || breakingShot)
					S2.Translate2DInPlace(0, 2 - (float) (Math.random() * 4));
				
				strokeVector = S2.sub(baseLinePos).mul(1.2f + (float) Math.random());
				autoPlayPoints[autoPlayPointCount++] = S2;
				autoPlayPoints[autoPlayPointCount++] = baseLinePos;
				break;
			}

			int bS = 1, nS = numObjBalls;
			int ignoreBall = 8;

			// tableOpen and the current player select the group, balls 1..7 or 9..15. With
			// tableOpen 0 all fifteen from 1 are candidates, and ball 8 is excluded by ignoreBall.
			if(tableOpen == 1 && nCurPlayer == 0 || tableOpen == 2 && nCurPlayer == 1)
			{	bS = 1;
			}
			else if(tableOpen == 1 && nCurPlayer == 1 || tableOpen == 2 && nCurPlayer == 0)
			{	bS = 9;
			}
			else if(tableOpen == 0)
			{	bS = 1;
				nS = 15;
			}
			
			// If no ball in the group is active, i reaches nS and only ball 8 is targeted.
			for(i = 0; i < nS; i++)
				if(aCoins[bS + i].eActive == Coin.Status.Active)
					break;
				
			// own group cleared: go for the 8 ball.
			if( i >= nS)
			{		bS = 8;
					ignoreBall = -1;
					nS = 1;
			}
			
			angleSearch:
			while (true)
			{
				// The threshold is cos(angOfIncidence); at 45° it is about 0.707. A larger angle
				// lowers the threshold and accepts thinner cuts.
				mincosineAng = (float) Utils.cosf(Utils.DegToRad(angOfIncidence));
				
				int ballBits1 = 0;
				
				for(i = 0; i < nS; i++)
				{
					// Balls are visited nearest-first among those with a clear path. ballBits1
					// marks each ball as used so it is picked once. If none qualifies, index order
					// is used.
					if(autoPlayerBlindStroke == false && nS > 1  && aCoins[cueBallIdx].eActive != Coin.Status.RePosition)
					{
						int ballNearest = -1;
						
						distNearest2 = 1e20f;
						
						for(k = bS; k < bS + nS; k++)
						{
							if(k != ignoreBall && aCoins[k].eActive == Coin.Status.Active && (ballBits1 & (1 << k)) == 0)  // evaluate each ball to see which is nearest.
							{
								d2 = aCoins[0].pos.sub(aCoins[k].pos).Length2();
								
								if(d2 < distNearest2)
								{
									if(IsCoinPathObstacleFree(aCoins[0].pos, aCoins[k].pos, k ))
									{
										distNearest2 = d2;
										ballNearest  = k;
									}
								}
							}
						}
						
						if(ballNearest == -1) // Can not find a ball to evaluate
						{
							j = bS + i;
						}
						else // got a ball nearest to cueball.
						{
							j = ballNearest;
							ballBits1 |= (1 << ballNearest);
						}
					}
					else
						j = bS + i;
					
					if(j != ignoreBall && aCoins[j].eActive == Coin.Status.Active)
					{
						if(autoPlayerBlindStroke == true)
						{
							autoPlayPointCount = 0;
							baseLinePos = S.Clone();
							strokeVector = aCoins[j].pos.sub(baseLinePos).mul(1.2f + (float)Math.random());
							autoPlayPoints[autoPlayPointCount++] = aCoins[j].pos.Clone();
							autoPlayPoints[autoPlayPointCount++] = baseLinePos;
					
							break angleSearch;
						}
						else
						{
							//part 1: 	find the nearest pocket that the object ball can reach.
							
							pocketBits = 0;
							
							pocketSearch:
							while (true)
							{
								autoPlayPointCount = 0;
	
								distNearest2 = 1e20f;
								pocketNearest = -1;
		
								for(k = 0; k < NumPockets(); k++)
								{
									// pocketBits records which pockets have been tried, so every
									// pass of pocketSearch takes a new one until none is left.
									if((pocketBits & (1 << k)) == 0)
									{
										d2 = tmpPockets[k].sub(aCoins[j].pos).Length2();
			
										// With ignorePockets set, the distance and path checks are
										// bypassed and every untried pocket is accepted.
										if(ignorePockets || d2 < distNearest2 && (useObjectBallWallRebound == true || IsCoinPathObstacleFree(aCoins[j].pos, tmpPockets[k], j)))
										{
											distNearest2 = d2;
											pocketNearest = k;
										}
									}
								}	
	
								if(pocketNearest == -1)
									break;	// no more pockets to try.
	
								// else if pocket is valid then try.
								pocketBits |= (1 << pocketNearest);
	
								//part 2: 	find pocketVel on the cushion, also find the required
								//			object ball vel for the chosen pocketVel.
								P = tmpPockets[pocketNearest].Clone();
								// The target speed on arrival at the pocket is random, between 4
								// and 7.
								finalTargetVel = 4 + 3 * (float)Math.random();
								targetBall 	   = j;
	
								autoPlayPoints[autoPlayPointCount] = P;

								Vector2f P_R = P;
								float finalTargetVel_R = finalTargetVel;
								nCurPoint = -1;

								int numPoints = GetReboundPoints(P_R, aCoins[targetBall].pos, gReboundPoints, gReboundNormals, targetBall);
		
								while(true)
								{
									if(useCueBallWallRebound == false && useObjectBallWallRebound == true)
									{
										float vpost;
										Vector2f vpostVec, vpreVec, vpostVecCollAxis;

										// The count is reset to 1 so that slot 0 keeps the pocket
										// and slot 1 takes the current rebound point.
										autoPlayPointCount = 1;
	
										while(++nCurPoint < numPoints)
										{
											// Rebound points closer than 8 radii (16·4·r² squared)
											// to the object ball are skipped.
											if(aCoins[targetBall].pos.sub(gReboundPoints[nCurPoint]).Length2() < PoolBall.radius * PoolBall.radius * 16 * 4)
												continue;
	
											if(IsCoinPathObstacleFree(aCoins[targetBall].pos, gReboundPoints[nCurPoint], targetBall)  &&
													IsCoinPathObstacleFree(gReboundPoints[nCurPoint], P_R, targetBall))
											{
												vpost = MinRequiredInitVel(P_R, gReboundPoints[nCurPoint], finalTargetVel_R, friction);
		
												vpostVec = P_R.sub(gReboundPoints[nCurPoint]).UnitVector().mul(vpost);
		
												vpostVecCollAxis = gReboundNormals[nCurPoint].mul(vpostVec.Dot(gReboundNormals[nCurPoint]));
		
												// This reverses the cushion bounce. The tangential
												// part is kept and the normal part is divided by
												// -eCush, which gives the speed the ball needs just
												// before the rebound point.
												vpreVec = vpostVec.sub(vpostVecCollAxis).add(vpostVecCollAxis.div(-eCush));
		
												P = gReboundPoints[nCurPoint];
												autoPlayPoints[autoPlayPointCount] = P;
		
												finalTargetVel = vpreVec.Length();
												break;
											}
										}

										// When all rebound points for this pocket are used up, the
										// rebound loop ends.
										if(nCurPoint >= numPoints)
											break;	// no more rebound points for this pocket.
									}
	
									C_I = null;
									P_I = null;
	
									finalTargetVel_I = finalTargetVel;
									int targetBall_I = targetBall;
	
									ballBits = 0;
	
									if(useObjectBallWallRebound == false && useIntermediateBall == true)
									{
										// C_I is the contact point on the object ball for a pot
										// toward P. The intermediate ball must arrive there.
										C_I = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos );
										P_I = P;
									}
	
									while(true)
									{
										if(useObjectBallWallRebound == false && useIntermediateBall == true)
										{
											Vector2f CP_I;

											autoPlayPointCount = 1;
	
											//Compute best intermediate ball that will strike object ball at C_I with finalTargetVel_I
											int bestBall = -1;
											float acosTheta, maxAcosTheta =  -1.0f;
											CP_I = P_I.sub(C_I).UnitVector();
	
											for(k = bS; k < bS + nS; ++k)
											{
												if(k == ignoreBall)
													continue;
	
												if(k == targetBall_I)
													continue;
	
												if((ballBits & (1 << k)) != 0)
													continue;
	
												if(aCoins[k].eActive == Coin.Status.Active)
												{
													// The best intermediate ball is the one whose
													// approach to C_I lies closest to the pot direction,
													// within the cosine threshold.
													acosTheta = C_I.sub(aCoins[k].pos).UnitVector().Dot(CP_I);
													if(acosTheta >= mincosineAng)
													{
														if(acosTheta > maxAcosTheta)
														{
															bestBall = k;
															maxAcosTheta = acosTheta;
														}
													}
												}
											}
	
											// With no usable intermediate ball, this pocket is
											// abandoned.
											if(bestBall == -1)  // no intermediate ball found.
												continue pocketSearch;
	
											ballBits |= 1 << bestBall;
	
											// Also check for obstacles to P_I from C_I
											if(IsCoinPathObstacleFree(aCoins[bestBall].pos, C_I, bestBall) == false)
												continue;	// blocked, try the next intermediate ball.

											// Compute Min Required Initial Velocity for target ball so that it hits P with finalTargetVel
											float atpV = MinRequiredInitVel(P_I, aCoins[targetBall_I].pos, finalTargetVel_I, friction);
	
											// Compute Required Initial Velocity for intermediate ball so that it hits object ball with
											// velocity atpV
											preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, bestBall, targetBall_I);
											// The collision-axis speed is turned into the full
											// incident speed along the intermediate ball's
											// approach direction.
											preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP_I, C_I.sub(aCoins[bestBall].pos).UnitVector());
	
											mag = MinRequiredInitVel(C_I, aCoins[bestBall].pos, preCollIncidentVel, friction);
	
											// From here on the intermediate ball becomes the
											// target and C_I becomes its aim point, so the
											// cue-ball stage below is reused unchanged.
											P = C_I;
											autoPlayPoints[autoPlayPointCount] = P;
											targetBall = bestBall;
	
											finalTargetVel = mag;
										}
	
										// compute object ball contact pos with P
										C = StrikingCoinPreCollContactPos(PoolBall.radius, PoolBall.radius, P, aCoins[targetBall].pos );
										autoPlayPointCount++;
										autoPlayPoints[autoPlayPointCount] = C;
	
										if(useCueBallWallRebound == true)
										{
											// Compute if possible cue ball rebound points between S and C
											autoPlayPointCount++;
											B = S;
	
											int nStrikerPoint = -1;
	
											int numStrikerPoints = GetReboundPoints(C, B, gStrikerReboundPoints, gStrikerReboundNormals, 0);
	
											while(++nStrikerPoint < numStrikerPoints)
											{
												Vector2f RC = C.sub(gStrikerReboundPoints[nStrikerPoint]).UnitVector();
												CP = P.sub(C).UnitVector();
	
												// The cushion bounce is accepted only if the cue
												// ball arrives at C within the cut-angle threshold,
												// unless pockets are ignored.
												if(ignorePockets || !(RC.Dot(CP) < mincosineAng))
												{
													if(IsCoinPathObstacleFree(B, gStrikerReboundPoints[nStrikerPoint], 0) &&
														IsCoinPathObstacleFree(gStrikerReboundPoints[nStrikerPoint], C, 0))
													{
														// Compute Min Required Initial Velocity for target ball so that it hits P with finalTargetVel
														float atpV = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
	
														// Compute Required Incident Velocity for striker ball so that it hits object ball with
														// velocity atpV
														preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, cueBallIdx, targetBall);
														preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, RC);
	
														mag = MinRequiredInitVel(C, gStrikerReboundPoints[nStrikerPoint], preCollIncidentVel, friction);
	
														Vector2f vpostRVec, vpreRVec, vpostRVecCollAxis;
	
														vpostRVec = RC.UnitVector().mul(mag);
														vpostRVecCollAxis = gStrikerReboundNormals[nStrikerPoint].mul(vpostRVec.Dot(gStrikerReboundNormals[nStrikerPoint]));
														// This is the same cushion reversal for the cue
														// ball's rebound, so mag becomes the speed needed
														// just before hitting the cushion.
														vpreRVec = vpostRVec.sub(vpostRVecCollAxis).add(vpostRVecCollAxis.div(-eCush));
														mag = vpreRVec.Length();
	
														autoPlayPoints[autoPlayPointCount++] = gStrikerReboundPoints[nStrikerPoint];
														mag = MinRequiredInitVel(gStrikerReboundPoints[nStrikerPoint], B, mag, friction);
	
														baseLinePos = B;
														// A rebound stroke always uses full power along the
														// line toward the rebound point. mag is computed but
														// not used for strength.
														strokeVector = gStrikerReboundPoints[nStrikerPoint].sub(B).UnitVector().mul(maxCuePower * maxCueTipOffset);
														autoPlayPoints[autoPlayPointCount++] = B;
	
														CheckActualTrajectory(strokeVector, cueBallIdx, C);
	
														break angleSearch;
													}
												}
											}
										}
										else
										{
											S2 = S.Clone();
											//Part 4:	Try candidate strike points and check for obstacles on line S2 to C.
											Vector2f CPNormal;
	
											CP = P.sub(C).UnitVector();
	
											CPNormal = CP.UnitNormal();
	
											int [] offsets = new int[27];
											offsets[0] = 20; offsets[1] = 0;
											offsets[2] = 20; offsets[3] = -10;
											offsets[4] = 20; offsets[5] = 10;
	
											offsets[6] = 40; offsets[7] = 0;
											offsets[8] = 40; offsets[9] = -10;
											offsets[10] = 40; offsets[11] = 10;
	
											offsets[12] = 10; offsets[13] = 40;
											offsets[14] = 30; offsets[15] = 60;
	
											offsets[17] = 60; offsets[18] = -20;
											offsets[19] = 60; offsets[20] = 20;
											offsets[21] = 60; offsets[22] = -40;
											offsets[23] = 60; offsets[24] = 40;
											offsets[25] = 12; offsets[26] = 0;
	
											// only a cue ball in hand may be moved to the other candidate positions
											int numCircles = offsets.length/2;
	
											// Only a cue ball in hand may be placed elsewhere.
											// Otherwise only the current position is tried.
											if(aCoins[cueBallIdx].eActive != Coin.Status.RePosition)
												numCircles = 1;
	
											int curCircle = 0;
	
											while(curCircle < numCircles)
											{
												if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
												{
													// A candidate spot is placed behind C along the pot
													// line at a distance taken from the offset table,
													// then moved sideways and snapped by
													// GetBaseLinePosition.
													S2 = C.sub(CP.mul((offsets[curCircle*2])));
													S2.addInPlace(CPNormal.mul(((curCircle*2 + 1))));
	
													S2 = GetBaseLinePosition(S2);
												}
	
												curCircle++;
	
												Vector2f S2C = C.sub(S2).UnitVector();
	
												float S2CdotCP = S2C.Dot(CP);
	
												if(ignorePockets || S2CdotCP >= mincosineAng)
												{
													k = 1;
	
													while(k < MAXCOINS)
													{
														if(aCoins[k].eActive == Coin.Status.Active)
														{
															d2 = S2.sub(aCoins[k].pos).Length2();
	
															// A candidate position that overlaps any active ball
															// is rejected.
															if(d2 < nearestCollDist)
																break;
														}
	
														k++;
													}
	
													if(k == MAXCOINS) // no obstacles
													{
														// check if cueBall path blocked
														if(IsCoinPathObstacleFree(S2, C, cueBallIdx) == true)
														{
															// Compute Min Required Initial Velocity for target ball so that it hits P with initial Vel
															float atpV = MinRequiredInitVel(P, aCoins[targetBall].pos, finalTargetVel, friction);
	
															// Compute Required Incident Velocity for striker ball so that it hits object ball with
															// velocity atpV
															if(useCueBallWallRebound == false && useIntermediateBall == false && ignorePockets == false)
															{
																Vector2f startVec = CP.mul(atpV);
																// CheckActualTrajectory returns an angle correction.
																// The contact point is rotated about the target ball
																// by that angle, and both directions are recomputed.
																float ang = CheckActualTrajectory(startVec, targetBall, P_R);
																// now rotate C around the target ball by this angle
																if(ang != 0)
																{
																	C.sub(aCoins[targetBall].pos).Rotate2DInPlace(ang).add(aCoins[targetBall].pos, C);
																	S2C = C.sub(S2).UnitVector();
																	CP = P.sub(C).UnitVector();
																}
															}

															preCollStrikeVelAlongCollAxis = PreCollStrikingVel(atpV, cueBallIdx, targetBall);
	
	
															// This is the incident speed the cue ball needs
															// along S2C so that its projection on the collision
															// axis gives the required strike speed.
															preCollIncidentVel = CalcIncidentVelFromProjection(preCollStrikeVelAlongCollAxis, CP, S2C);
	
															mag = MinRequiredInitVel(C, S2, preCollIncidentVel, friction);
	
															baseLinePos = S2;

															autoPlayPointCount++;
															autoPlayPoints[autoPlayPointCount++] = S2;
	
															// A count of 2 means the plan has only the cue ball
															// and one contact. Such a stroke gets a fixed 75%
															// power and a set tip offset.
															if(autoPlayPointCount == 2)
															{
																strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.75f);
	
																setCueTipImpactOffset(128, 32, false);
															}
															else
															{
																if(aCoins[cueBallIdx].eActive == Coin.Status.RePosition)
																{
																	strokeVector = S2C.mul(maxCuePower * maxCueTipOffset * 0.65f);
																	setCueTipImpactOffset(128, 128, false);
																}
																else
																{
																	// Otherwise the power is scaled from the computed
																	// initial speed, divided by 0.16 (or 0.1 for a blind
																	// stroke).
																	strokeVector = S2C.mul((mag / (autoPlayerBlindStroke ? 0.1f : 0.16f)));
																	setCueTipImpactOffset(128, 100, false);
																}
															}
	
															break angleSearch;
														}
													}
												}
											}
										}
	
										// In rebound mode the loop goes back to try the next
										// rebound point for the same pocket.
										if(useObjectBallWallRebound == true)
											break;	// try the next rebound point.
	
										if(useIntermediateBall == false)
											continue pocketSearch;
									}	// While(true)
								} // while(true)
							} // while(true)
						}
					}
				}				
				
				// nothing found: widen the search, then fall back to rebounds, ignoring pockets and a blind stroke
				if( angOfIncidence >= angOfIncidenceMax)
				{
					if(useCueBallWallRebound == false && useObjectBallWallRebound == false && useIntermediateBall == false && ignorePockets == false)
					{
						useIntermediateBall = true;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(useCueBallWallRebound == false && useObjectBallWallRebound == false && ignorePockets == false)
					{
						useObjectBallWallRebound = true;
						useIntermediateBall = false;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(useCueBallWallRebound == false)
					{
						useCueBallWallRebound = true;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidence = angOfIncidenceMin;
					}
					else if(angOfIncidence < 75)
					{	angOfIncidence = 75;
						angOfIncidenceMin =  angOfIncidenceMax = angOfIncidence;
					
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
					}
					else if(ignorePockets == false)
					{
						ignorePockets = true;
						angOfIncidence = 75;
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidenceMin = angOfIncidenceMax = angOfIncidence;
					}
					else if(autoPlayerBlindStroke == false)
					{	autoPlayerBlindStroke = true;
						useCueBallWallRebound = false;
						useObjectBallWallRebound = false;
						useIntermediateBall = false;
						angOfIncidenceMin = 20;
						angOfIncidence = angOfIncidenceMin;
					}
					else
						continue strokeSearch;
				}
				else
					angOfIncidence += 20;
			}
			break;
		}
		
		// The deliberate aiming error is applied after the search, so every path, including the
		// break and the blind stroke, gets it.
		IntroduceAutoPlayerError(strokeVector);

		// Slot 0 receives the cue ball placement and slot 1 the stroke vector.
		positionAndStroke[0] = baseLinePos;
		positionAndStroke[1] = strokeVector;

		return true;
	}

}
