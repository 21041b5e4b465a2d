package com.kb.Carrom3DFulla;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;

/**
 * 8-ball rules on a pool table built on GameBoard: per-frame friction and spin decay, pocket
 * detection and the outcome of each shot. Index 0 is the cue ball, 8 is the 8 ball, 1-7 solids and
 * 9 and up stripes.
 */
public class PoolRegular8Ball extends GameBoard {

    protected int cueBallIdx = 0;

//----------------------------------------

    @Override
    float getDee2(int idx) {
        return PoolBall.dee2;
    }


    //---------------------------------------------
//----------------------------------------
    @Override
    boolean UpdateFrameEndVelocities(int idx0) {

        int idx;
        int ie;
        boolean ret = false;
        float dec;
        float vlen;
        float vlen2;
        float v2;
        float onebyrad;
        float f1;
        float fv2 = (PoolBall.friction * PoolBall.friction);
        Vector2f tmp;

        float granularity = fPosGranularity2;

        Vector3f vel = GameBoard.vector3fFactory.Fetch();
        Vector3f vc = GameBoard.vector3fFactory.Fetch();
        Vector3f tmp2 = GameBoard.vector3fFactory.Fetch();

        Coin coin;

        // A negative idx0 means update every coin (0 to MAXCOINS-1); otherwise only the single
        // coin idx0.
        if (idx0 < 0) {
            idx = 0;
        } else {
            idx = idx0;
        }
        if (idx0 < 0) {
            ie = MAXCOINS;
        } else {
            ie = idx0 + 1;
        }

        for (; idx < ie; idx++) {
            coin = aCoins[idx];
            // Reset for every coin in range, including inactive ones that are skipped below.
            coin.tframeRemain = -1.0f;
            if ((coin.eActive != Coin.Status.Active)
                    &&
                    (coin.eActive != Coin.Status.ActiveInWell))
                continue;

            // While slipping, the contact point velocity is the linear velocity plus the spin term
            // angVel x up scaled by -radius; sliding friction acts against it.
            if (coin.isSlipping) {
                vel.set(coin.vel.x, 0f, coin.vel.y);
                coin.angVel.Cross(vc, GameBoard.upVec).mulInPlace(-PoolBall.radius);
                vc.addInPlace(vel);

                vlen2 = vc.Length2();

                // Slipping ends when the contact point is at rest, or when, without a fresh
                // impact, its direction has turned to face against the one stored on the last
                // frame, meaning friction has overshot.
                if ((vlen2 == 0.0f) || (!coin.impact && (coin.lastContactVel.Dot(vc) <= 0.0f))) {
                    coin.isSlipping = false;
                    coin.lastContactVel.clear();
                } else {
                    ret = true;
                    vlen = Utils.sqrtf(vlen2);
                    // Normalize to a unit direction so lastContactVel keeps only the direction for
                    // the next frame's reversal test.
                    vc.mulInPlace(1.0f / vlen);
                    coin.lastContactVel.CopyOf(vc);
                    f1 = -PoolBall.slipFric;
                    v2 = -vlen;
                    // Friction would reverse the contact velocity: clamp it and stop slipping
                    if (f1 < v2) {
                        f1 = v2;
                        coin.isSlipping = false;
                    }
                    // Spin change is 2.5 times the linear change over the radius (the 5/2 factor
                    // of a solid sphere's inertia); tmp2 is scaled by tc so both changes are per
                    // frame.
                    v2 = f1 * 2.5f;
                    vc.Cross(tmp2, GameBoard.upVec).mulInPlace(v2 / (PoolBall.radius));
                    coin.angVel.addInPlace(tmp2.mulInPlace(tc));
                    vc.mul(tmp2, f1);
                    tmp2.mulInPlace(tc);
                    tmp = coin.vel;
                    tmp.x += tmp2.x;
                    // The 3D x/z plane maps onto the 2D x/y of coin.vel, matching how vel was
                    // built above.
                    tmp.y += tmp2.z;
                }
                // An impact only exempts the coin from the reversal test for one frame.
                coin.impact = false;
            }

            // Rolling: the x and z spin are rebuilt from the linear velocity so the ball rolls
            // without slipping. Speeds whose square is below granularity or friction squared stop
            // outright so the ball can come to rest instead of creeping.
            if (!coin.isSlipping) {
                v2 = coin.vel.Length2();
                coin.angVel.z = coin.angVel.x = 0.0f;
                if (v2 >= granularity) {
                    ret = true;
                    if (v2 > (fv2)) {
                        onebyrad = 1.0f / coin.GetRadius();
                        vlen = Utils.sqrtf(v2);
                        coin.vel.Shrink((PoolBall.friction * tc), vlen);
                        coin.angVel.x = coin.vel.y * onebyrad;
                        coin.angVel.z = (-coin.vel.x) * onebyrad;
                    } else coin.ClearVel();
                } else coin.ClearVel();
            }

            /**
             *  See how to rotate the coin on it's spin axis.
             */
            dec = 0.02f * tc;
            // Spin about the vertical axis decays by 0.02*tc per frame and snaps to zero once
            // inside that band, so it never flips sign.
            if (coin.angVel.y >= dec) {
                coin.angVel.y -= dec;
                ret = true;
            } else if (coin.angVel.y <= -dec) {
                coin.angVel.y += dec;
                ret = true;
            } else coin.angVel.y = 0.0f;
        }

        // Returns the three vectors fetched at the start; Fetch and Release must stay balanced.
        vector3fFactory.Release(3);

        // True while any coin in range still moves or spins.
        return ret;
    }


    /**
     * Squared capture radius around a pocket centre; with 0 no ball can satisfy the strict
     * less-than test, so it must be set before play.
     */
    float fallOffPocketDist2 = 0.000f;

    Vector2f[] pockets = new Vector2f[6];

    //---------------------------------------------
    @Override
    public void UpdateCoinPositions(int idx0) {

        int idx;
        int ie;
        int k;
        float dx;
        float dy;
        //---------------------------------------------------------------------
        if (idx0 < 0) {
            idx = 0;
        } else {
            idx = idx0;
        }
        if (idx0 < 0) {
            ie = MAXCOINS;
        } else {
            ie = idx0 + 1;
        }
        //---------------------------------------------------------------------
        for (; idx < ie; idx++) {
            if ((aCoins[idx].eActive == Coin.Status.Active) && (aCoins[idx].isMoving)) {
                float nx = aCoins[idx].pos.x + aCoins[idx].vel.x * tc0;
                float ny = aCoins[idx].pos.y + aCoins[idx].vel.y * tc0;
                aCoins[idx].pos.x = nx;
                aCoins[idx].pos.y = ny;

                // Pick the nearest pocket from the ball's position
                int xa = (int) nx;
                int ya = (int) ny;

                if (xa < -50) {
                    if (ya > 0) k = 1;
                    else k = 2;
                } else if (xa > 50) {
                    if (ya > 0) k = 5;
                    else k = 4;
                } else {
                    if (ya > 0) k = 0;
                    else k = 3;
                }

                dx = pockets[k].x - aCoins[idx].pos.x;
                dy = pockets[k].y - aCoins[idx].pos.y;
                //----------------------------------------------------------------------
                if (dx * dx + dy * dy < fallOffPocketDist2) {
                    aCoins[idx].SetActive(Coin.Status.InPocket);
                    // Pocket order stores at most 24 entries; later pots are still marked InPocket
                    // but not recorded.
                    if (nCoinsPocketed < 24) {
                        aPocketedOrder[nCoinsPocketed++] = idx;
                    }

                    aCoins[idx].ClearVel();
                    aCoins[idx].angVel.clear();
                    // Snaps the ball to the pocket centre so it no longer overlaps the cushion
                    // area.
                    aCoins[idx].pos.CopyOf(pockets[k]);

                    // Sounds play only in a full-table update, not when a single coin is advanced.
                    if (idx0 < 0) {
                        PlaySound(getBallPocketSound(), 100);
                        if (idx == cueBallIdx) {
                            PlaySound(101, 100);
                        }
                    }
                }
            }
        }
    }

    int getBallPocketSound() {
        return 9;
    }

    /**
     * 0 = groups not yet assigned; 1 = player 0 has solids and player 1 stripes; 2 = the reverse.
     */
    int tableOpen = 0;

    boolean breakingShot = true;

    /**
     * Called after all the balls have come to rest.
     * Applies the 8-ball rules to the shot: fouls, ball in hand,
     * group assignment, points and the end of the frame.
     */
    @Override
    void AnalyzeStrokeOutcome() {
        if (bSMReplay) {
            bSMReplay = false;
            CopyCoinArray(aCoinsCopy, aCoins, MAXCOINS);
            SetState(ReplayExitState);
        } else {
            if (shotTimedOut) {
                //
                StringBuilder stb = new StringBuilder();
                // Timeout: the turn passes and the opponent gets ball in hand, with value 1 right
                // after the break and 2 otherwise.
                stb.append("未能在规定时间内完成击球。\n");
                final String pn = GetPlayerName(nCurPlayer);
                // Compared by reference, so this relies on GetPlayerName returning the same string
                // instance.
                if (pn == "您") {
                    stb.append("您失去了击球权。");
                } else {
                    stb.append(pn + " 失去击球权。");
                }
                SetStatusMsg(stb.toString(), 1);
                //
                aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
                ballInHand = (breakingShot) ? 1 : 2;
                AssignNextPlayer(false);
                //
            } else {

                GameState st = GameState.eContinueBoard; //

                if (bOpeningShot && (nNumBreakShots > 0))
                    nNumBreakShots--;

                boolean bCueBallSunk;
                boolean ball8Pocketed;
                if (aCoins[cueBallIdx].eActive == Coin.Status.InPocket) bCueBallSunk = true;
                else bCueBallSunk = false;
                if (aCoins[8].eActive == Coin.Status.InPocket) ball8Pocketed = true;
                else ball8Pocketed = false;
                //
                boolean bPlayAgain = false;

                int idx;
                int lowestActiveBall = -1;
                int lowestPottedBall = -1;
                int nBallsActive = 0;
                int nBallsSolidActive = 0;
                int nBallsStripedActive = 0;
                int nBallsPotted = 0;
                boolean foul = false;
                int nBallsSolidPotted = 0;
                int nBallsStrippedPotted = 0;
                StringBuilder stb = new StringBuilder();
                //
                if (firstCollIdx != -1) {
                    for (idx = 1; idx < MAXCOINS; idx++) {
                        if (aCoins[idx].eActive == Coin.Status.Active) {
                            if (lowestActiveBall == -1) lowestActiveBall = idx;
                            nBallsActive += 1;
                            if (idx < 8) {
                                nBallsSolidActive += 1;
                            } else if (idx > 8) {
                                nBallsStripedActive += 1;
                            }
                        }
                        if (aCoins[idx].eActive == Coin.Status.InPocket) {
                            if (lowestPottedBall == -1) lowestPottedBall = idx;
                            nBallsPotted += 1;
                            if (idx < 8) {
                                nBallsSolidPotted += 1;
                            } else if (idx > 8) {
                                nBallsStrippedPotted += 1;
                            }
                        }
                    }
                }
                boolean b1;
                boolean b2;
                boolean b3;
                boolean b4;
                boolean b5;
                boolean b6;
                //
                if (bCueBallSunk) {
                    foul = true;
                    stb.append("犯规: 母球落袋\n");
                }
                if (firstCollIdx == -1) { // No object ball hit
                    foul = true;
                    stb.append("犯规: 未碰到任何台球\n");
                }
                //----------------------------------------------------------------------------------------
                if (breakingShot) {
                    // Bit 31 of wallCollBits marks the cue ball touching a cushion before the rack
                    // was struck.
                    if ((wallCollBits & 0x80000000) != 0) {
                        foul = true;
                        stb.append("犯规: 母球在撞击球堆前先接触到台垫\n");
                    } else {
                        if (lowestPottedBall != -1) {
                            // pots a ball
                            // player continues
                            if (!foul) bPlayAgain = true;
                        } else {
                            idx = 0;
                            // Removes bit 31 and the cue ball bit 0, then counts object balls that
                            // reached a cushion, stopping at four. Bit 0 is still tested on the
                            // first pass after masking, but it is zero.
                            wallCollBits &= 0x7FFFFFFE; // The 0 bit is the cue ball. Don't include.
                            while (wallCollBits != 0) {
                                if ((wallCollBits & 1) != 0) {
                                    idx++;
                                    if (idx >= 4) break;
                                }
                                wallCollBits >>= 1;
                            }
                            if (idx < 4) {
                                foul = true;
                                stb.append("犯规: 落袋失败或者未能将 4 颗目标球碰到台垫\n");
                            }
                        }
                    }
                    //
                    if (ball8Pocketed) {
                        stb.append("8 号球重新摆放\n");
                        // An 8 ball potted on the break is re-spotted, not a loss.
                        ReSpot8Ball();
                    }
                    //
                } else {
                    // b1-b4: the first ball hit belongs to the opponent's group.
                    b1 = (tableOpen == 1) && (nCurPlayer == 1) && (firstCollIdx <= 7);
                    b2 = (tableOpen == 1) && (nCurPlayer == 0) && (firstCollIdx >= 9);
                    b3 = (tableOpen == 2) && (nCurPlayer == 1) && (firstCollIdx >= 9);
                    b4 = (tableOpen == 2) && (nCurPlayer == 0) && (firstCollIdx <= 7);
                    // 8 ball hit first while the player still has balls of the own group
                    b5 = (tableOpen == 1) && (firstCollIdx == 8) &&
                            (((nCurPlayer == 0) && (nBallsSolidActive > 0)) ||
                                    ((nCurPlayer == 1) && (nBallsStripedActive > 0)));
                    b6 = (tableOpen == 2) && (firstCollIdx == 8) &&
                            (((nCurPlayer == 1) && (nBallsSolidActive > 0)) ||
                                    ((nCurPlayer == 0) && (nBallsStripedActive > 0)));
                    //
                    if (b1 || b2 || b3 || b4 || b5 || b6) {
                        foul = true;
                        stb.append("犯规: 第一次触球违反规定(未碰到规定目标球)\n");
                    }
                    if (
                            ((lowestPottedBall == -1) && ((wallCollBits & 0x7FFFFFFF) == 0))) {
                        foul = true;
                        stb.append("犯规: 落袋失败或者未将目标球碰到台垫\n");
                    }
                    int winTeam = -1;
                    if (ball8Pocketed) {
                        b1 = (tableOpen == 1) && (((nCurPlayer == 0) && (nBallsSolidActive > 0)) || (
                                (nCurPlayer == 1) && (nBallsStripedActive > 0)));
                        b2 = (tableOpen == 2) && (((nCurPlayer == 1) && (nBallsSolidActive > 0)) || (
                                (nCurPlayer == 0) && (nBallsStripedActive > 0)));
                        // Potting the 8 loses if groups are still open, the player's own group is
                        // not cleared, or other balls fell on the same shot; any foul, including a
                        // cue ball pot, hands the frame to the opponent.
                        if (tableOpen == 0 || b1 || b2 || nBallsPotted > 1) {
                            foul = true;
                            stb.append("犯规: 8 号球违反规定落袋\n");
                        }
                        if (foul) winTeam = 1 - nCurPlayer;
                        else winTeam = nCurPlayer;
                    }
                    if (winTeam != -1) {
                        // game won by the player:
                        arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += 3;
                        // Player fouled.
                        if (winTeam != nCurPlayer) {
                            if (tableOpen == 0) {
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += 10;
                            } else if (
                                    (tableOpen == 1) && (winTeam == 0) || (tableOpen == 2) && (
                                            winTeam
                                                    == 1)) { // award winTeam all of the solid balls
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += (nBallsSolidActive + nBallsSolidPotted);
                            } else if (
                                    (tableOpen == 1) && (winTeam == 1) || (tableOpen == 2) && (
                                            winTeam
                                                    == 0)) { // award winTeam all of the striped balls
                                arrTeams[arrPlayers[winTeam].nTeamIdx].nTotalPoints += (nBallsStripedActive + nBallsStrippedPotted);
                            }
                        }
                        arrTeams[arrPlayers[winTeam].nTeamIdx].framesWon += 1;
                        st = GameState.eBoardOver;
                        //
                        String playerName = GetPlayerName(winTeam);
                        // Reference comparison as above.
                        if (playerName == "您") {
                            stb.append("您赢得了比赛 !!\n");
                            if (GameSelection.opponent != GameSelection.Opponent.Self) {
                                GameSelection.UpdateStats(1, 0, 0);
                            }
                        } else {
                            stb.append(playerName + " 赢下比赛\n");
                            if (GameSelection.opponent != GameSelection.Opponent.Self) {
                                GameSelection.UpdateStats(0, 1, 0);
                            }
                        }
                        //
                    } else {
                        // Game not won
                        if (lowestPottedBall != -1) {
                            // Potted something
                            if (!foul) {
                                // On an open table the lowest potted ball assigns groups relative
                                // to the shooter.
                                if (tableOpen == 0) {// open & pots balls
                                    bPlayAgain = true;
                                    if (
                                            ((nCurPlayer == 0) && (lowestPottedBall <= 7)) || (
                                                    (nCurPlayer == 1)
                                                            && (lowestPottedBall >= 9))) {
                                        tableOpen = 1;
                                    } else if (
                                            ((nCurPlayer == 1) && (lowestPottedBall <= 7)) || (
                                                    (nCurPlayer == 0)
                                                            && (lowestPottedBall >= 9))) {
                                        tableOpen = 2;
                                    }
                                } else { // groups assigned: potted any of the own group?
                                    b1 = (tableOpen == 1)
                                            && (((nCurPlayer == 0) && (nBallsSolidPotted > 0)) || (
                                            (nCurPlayer
                                                    == 1) && (nBallsStrippedPotted > 0)));
                                    b2 = (tableOpen == 2)
                                            && (((nCurPlayer == 1) && (nBallsSolidPotted > 0)) || (
                                            (nCurPlayer
                                                    == 0) && (nBallsStrippedPotted > 0)));
                                    if (b1 || b2) bPlayAgain = true;
                                }
                            }
                            // Award points
                            if (tableOpen != 0) {
                                if (tableOpen == 1) {
                                    // Potted balls score for their owner's team, but the shooter's
                                    // own balls earn nothing on a foul.
                                    if ((nCurPlayer == 1) || !foul)
                                        arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += nBallsSolidPotted;
                                    if ((nCurPlayer == 0) || !foul)
                                        arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += nBallsStrippedPotted;
                                } else if (tableOpen == 2) {
                                    if ((nCurPlayer == 0) || !foul)
                                        arrTeams[arrPlayers[1].nTeamIdx].nTotalPoints += nBallsSolidPotted;
                                    if ((nCurPlayer == 1) || !foul)
                                        arrTeams[arrPlayers[0].nTeamIdx].nTotalPoints += nBallsStrippedPotted;
                                }
                            }
                        }
                    }
                }

                if (stb.length() > 0) {
                    // Drops the final newline of the last message.
                    SetStatusMsg(stb.substring(0, stb.length() - 1), foul ? 1 : 0);
                }

                if (st == GameState.eContinueBoard) {
                    if (foul) {
                        aCoins[cueBallIdx].SetActive(Coin.Status.RePosition);
                        ballInHand = (breakingShot) ? 1 : 2;
                    }
                }
                // From here on the shot counts as neither an opening nor a breaking shot.
                bOpeningShot = false;
                breakingShot = false;
                //--------------------------------------------------------------------------------
                ClearPocketedCoins();

                int points = 0;
                if (!foul) {
                    if (((tableOpen == 1) && (nCurPlayer == 0)) || ((tableOpen == 2) && (nCurPlayer == 1))) {
                        points = nBallsSolidPotted;
                    } else if (((tableOpen == 1) && (nCurPlayer == 1)) || ((tableOpen == 2) && (nCurPlayer == 0))) {
                        points = nBallsStrippedPotted;
                    }
                } else {
                    // A foul counts as -1 for the cash value regardless of balls potted.
                    points = -1;
                }
                //--------------------------------------------------------------------------------------
                UpdateCashValue(points);
                // The turn passes only while the frame goes on; after a win the board state
                // changes instead.
                if (st == GameState.eContinueBoard) AssignNextPlayer(bPlayAgain);
                else SetState(st);
                //
            }
        }
    }

}
