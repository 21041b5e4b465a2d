package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;
import com.kb.Carrom3DFulla.Settings.Settings;

import javax.microedition.khronos.opengles.GL10;

public class PoolRegular8Ball extends GameBoard {
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	Wall walls[] = new Wall[24];
	Vector2f cornerCollPt = new Vector2f();
	
	protected int cueBallIdx = 0;

	protected void RenderCueStick() {
		//Render Cue Stick:		
		if( (State == GameState.eShootStriker || (State == GameState.eNetworkPlayerActive && bStroke) || (State == GameState.eAutoPlayAnimateStroke && bStroke)) && aCoins[cueBallIdx].eActive == Coin.Status.Active) {
			Vector2f xAxis = vector2fFactory.FetchInit(1,0);
			Vector2f strikeDir = vector2fFactory.Fetch();
			Vector2f tmp2 = vector2fFactory.Fetch();
			
			if(!selfPlayer) {
				strokePt.sub(aCoins[cueBallIdx].pos, strikeDir);
				cueTipOffset = strikeDir.Length();
				if(cueTipOffset > 0)
					strikeDir.mulInPlace(1f/cueTipOffset);
				cueTipOffset /= maxCuePower;
			} else {
				cueTarget.sub(aCoins[cueBallIdx].pos, strikeDir);
				strikeDir.Normalize();
			}
			tmp2.CopyOf(strikeDir);
			if(selfPlayer)
				tmp2.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
				
			Vector3f S = vector3fFactory.FetchInit(tmp2.x, 0, tmp2.y);
			Vector3f J = vector3fFactory.Fetch();
			GetRelativeCueTipImpactPoint(J, S, aCoins[cueBallIdx].pos, aCoins[cueBallIdx].boardBaseY + PoolBall.radius);
					
			// The dot product is clamped to [-1, 1] so rounding cannot push acos out of its
			// domain; the cross sign then gives the angle a direction.
			float ang = Utils.RadToDeg( Utils.acosf(Math.max(-1f, Math.min(1f, xAxis.Dot(strikeDir)))) );
			if( xAxis.Cross(strikeDir) < 0) ang = -ang;
			if(selfPlayer)
				ang -= (birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY);
			if(cueTipOffset>0)
				RenderCueImpactIndicator(J, ang);
			if(Settings.usingGLES2) {				
				GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 7f/8f,63f/256f,0f,385f/512f);
				
				Shaders.pushModelView();
				MatrixF.translateM(Shaders.mvMatrix.f, J.x, J.y, J.z);
				Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0, 1, 0);
				Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0, 0, 1);
				MatrixF.translateM(Shaders.mvMatrix.f, -cueTipOffset, 0, 0);
				Shaders.SetSceneMatrixUniforms();
				RenderComponentES2(cueMesh, 3, true, false);
				Shaders.popModelView();
			} else {
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glTranslatef(0, 0.75f, 0);			
				gl.glScalef(7f/8f, 1f/4f, 1);
				gl.glMatrixMode(GL10.GL_MODELVIEW);			
				gl.glPushMatrix();
				gl.glTranslatef(J.x, J.y, J.z);
				gl.glRotatef(ang, 0, 1, 0);
				gl.glRotatef(-fCueTilt, 0, 0, 1);
				gl.glTranslatef(-cueTipOffset , 0, 0);		
				RenderComponent(cueMesh, 3, true, false);	
				gl.glPopMatrix();	
			}
			// Releases S and J; must match the two vector3f fetches above.
			vector3fFactory.Release(2);			
			if(selfPlayer) {
				if(ballRepositioned && !birdsEyeView) {
					renderer.AnimateCameraTo(cueTarget.x, camY1, cueTarget.y, aCoins[cueBallIdx].pos.x, camY1, aCoins[cueBallIdx].pos.y,
							isLandscape ? 440f : 390f, -1f, GetCameraTargetRotationAngle());
				}
				if(bStroke) {
						strikeDir.Rotate2DInPlace(Utils.DegToRad(birdsEyeView ? birdsEyeViewRot : renderer.fCameraRotY));
						try {
						strokePt.x = (aCoins[cueBallIdx].pos.x + ((maxCuePower * cueTipOffset) * strikeDir.x));
						strokePt.y = (aCoins[cueBallIdx].pos.y + ((maxCuePower * cueTipOffset) * strikeDir.y));
						} catch(Exception e) {
							nStrokeCollCoin=-1;
						}
						if(networkPlay && gsvrClient != null && gsvrClient.okToSendRequest())
							gsvrClient.PositionAndShootStriker(aCoins[nPickedCoin].pos.x, aCoins[nPickedCoin].pos.y, strokePt.x-aCoins[nPickedCoin].pos.x, 
							strokePt.y-aCoins[nPickedCoin].pos.y,  initOpeningShotAngle, bStroke ? 1f : 0f , 
							getCueSpinAndTilt(), GetCalledObjects(), false);
				}
			}
			ballRepositioned = false;
			// Releases xAxis, strikeDir and tmp2 fetched at the start of this block.
			vector2fFactory.Release(3);
		}	
		// The texture transform is reset on every call so later meshes are not drawn with the
		// cue's atlas region.
		if(Settings.usingGLES2) {				
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1,1,0,0);
		} else {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0f, 0); 
			gl.glMatrixMode(GL10.GL_MODELVIEW);	
		}
	}
	
	@Override
	public void RenderBorder(boolean renderShadow)
	{
		if(Settings.usingGLES2) {
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[ 1 ]);
			GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1,1,0,0);
			
			Shaders.SetSceneMatrixUniforms();
			RenderComponentES2(railMesh, 2, true, false);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[ 1 ]);	
			RenderComponent(railMesh, 2, true, false);
		}		
	}
	
	@Override
	public boolean InitializePlayers()
	{
		int j = 0;
		for (int i=0; i < nNumPlayers; i++)
		{				
			arrPlayers[i].nTeamIdx = j;
			j++;
			// Players are dealt to teams round robin, e.g. 4 players and 2 teams give teams
			// 0,1,0,1.
			if(j >= nNumTeams)
				j = 0;				
		}
		AssignNextPlayer();
		return true;
	}
	
	@Override
	public void CheckCoinWallCollision(int coinIdx)
	{
		Vector2f vTmp = vector2fFactory.Fetch();
		Vector2f vTmp2 = vector2fFactory.Fetch();
		Vector2f unitV = vector2fFactory.Fetch();
		
		final int startIdx = coinIdx < 0 ? 0 : coinIdx;
		final int endIdx = coinIdx < 0 ? MAXCOINS : coinIdx+1;
		for(int ballIdx = startIdx; ballIdx < endIdx ; ballIdx++ ) {
			if(aCoins[ballIdx].eActive != Coin.Status.Active || !aCoins[ballIdx].isMoving)
				continue;		
			// Velocity direction and table quadrant select one bit, matched against each wall's pattern
			int collPattern = (aCoins[ballIdx].vel.x>=0 ? 1:0) + (aCoins[ballIdx].vel.y>=0 ? 2:0) + (aCoins[ballIdx].pos.x>=0 ? 4:0) + (aCoins[ballIdx].pos.y>=0 ? 8:0);
			collPattern = 1<<collPattern;
			boolean hasUnitV = false;
			
			int numWalls = walls.length;
			for(int i=0; i<numWalls; i++) {		
				if((walls[i].collisionPattern & collPattern) != 0) {
					float vnorm = aCoins[ballIdx].vel.Dot(walls[i].uNormal);
					if(vnorm < 0) {
						walls[i].Pt1.sub(aCoins[ballIdx].pos, vTmp);
						float pnorm = vTmp.Dot(walls[i].uNormal) + PoolBall.radius;
						float t1 = pnorm/vnorm;
						// Collision times are truncated toward zero to a 0.001 step, e.g. 0.01239
						// becomes 0.012, so nearly equal hit times compare as equal.
						t1 = 0.001f * ((int) (t1 * 1000f));
						// Only a hit earlier than the current earliest event tc0 replaces it;
						// o1/o2 then name the ball and wall of that event.
						if(t1 >= 0 && t1 < tc0 ) {
							vTmp.x = aCoins[ballIdx].pos.x + aCoins[ballIdx].vel.x * t1 - (walls[i].uNormal.x * PoolBall.radius);
							vTmp.y = aCoins[ballIdx].pos.y + aCoins[ballIdx].vel.y * t1 - (walls[i].uNormal.y * PoolBall.radius);
							walls[i].Pt2.sub(walls[i].Pt1, vTmp2);
							vTmp.subInPlace(walls[i].Pt1);
							// The contact point must lie strictly between Pt1 and Pt2 along the
							// wall segment; hits beyond either end are left to the rounded corner
							// test.
							if(vTmp2.Dot(vTmp) > 0 && vTmp2.Length2() > vTmp.Length2()) {
								tc0 = t1;
								o1 = ballIdx;
								// Wall events are encoded as MAXCOINS + wall index, so they never
								// clash with a ball index.
								o2 = MAXCOINS + i;
							}							
						}
					}	
				
				}
				// Only the first six walls have rounded corners, two each, giving corner indices 0
				// to 11.
				if( i < 6) {
					if((walls[i].collisionPatternPt1 & collPattern) != 0) {	
						// The unit velocity is computed at most once per ball and only when some
						// corner is a candidate.
						if(!hasUnitV) {
							aCoins[ballIdx].vel.UnitVector(unitV);
							hasUnitV = true;
						}						
						CheckWallRoundedCornerCollision(ballIdx, unitV, walls[i].cornerCenter1, walls[i].cornerRadius1, i*2, vTmp, vTmp2);						
					} 
					if((walls[i].collisionPatternPt2 & collPattern) != 0) {
						if(!hasUnitV) {
							aCoins[ballIdx].vel.UnitVector(unitV);
							hasUnitV = true;
						}						
						CheckWallRoundedCornerCollision(ballIdx, unitV, walls[i].cornerCenter2, walls[i].cornerRadius2, i*2+1,vTmp, vTmp2);
					}
				}	
			}
		}
		vector2fFactory.Release(3);
	}
	
	/**
	 * Ray versus circle of radius cornerRadius + ball radius; od is the perpendicular distance
	 * from the corner centre to the ball path.
	 */
	protected void CheckWallRoundedCornerCollision(int ballIdx, Vector2f unitV, Vector2f cornerCenter, float cornerRadius, int cornerIdx, Vector2f tmp2, Vector2f tmp) {
		cornerCenter.sub(aCoins[ballIdx].pos, tmp2);
		float od = tmp2.Cross(unitV);
		float r = cornerRadius + PoolBall.radius;
		float rootTerm = (r * r) - (od * od);
		// No real root means the path misses the enlarged circle.
		if(rootTerm <= 0)
			return;	
		
		// The nearer intersection lies at projection minus the half chord, sqrt(r^2 - od^2), along
		// the path.
		unitV.mul(tmp2.Dot(unitV) - Utils.sqrtf(rootTerm), tmp);
		float t1 = tmp.Dot(unitV)/aCoins[ballIdx].vel.Dot(unitV);	
		
		t1 = 0.001f * ((int) (t1 * 1000f));
		
		if(t1 >= 0 && t1 < tc0 ) {
			tc0 = t1;
			o1 = ballIdx;
			// Corner events sit after all wall events: MAXCOINS + walls.length + cornerIdx.
			o2 = MAXCOINS + walls.length + cornerIdx;	
			// The contact point is stored because ResolveCoinWallCollision needs it to build the
			// corner normal.
			aCoins[ballIdx].pos.add(tmp, cornerCollPt);
		}
	}
	
	@Override
	public void ResolveCoinWallCollision() {
		Vector2f tmp1 = vector2fFactory.Fetch();
		Vector2f tmp2 = vector2fFactory.Fetch();
		Vector3f tmp3 = vector3fFactory.Fetch();
		Vector3f tmp4 = vector3fFactory.Fetch();
		Vector3f N = vector3fFactory.Fetch();		
		// Undoes the encoding from the detection step; must run before o2 is used as a wall or
		// corner index.
		o2 -= MAXCOINS;
		// Scales the whole velocity down by the cushion compression factor before the rebound is
		// applied.
		aCoins[o1].vel.mulInPlace(1-cushCompression);
		float vrebound;
		if(o2 < walls.length) {
			float vnorm = aCoins[o1].vel.Dot(walls[o2].uNormal);
			// Removes the normal component and adds eCush of it reflected back; vnorm is negative
			// because it approaches the wall.
			vrebound = vnorm * (1f + eCush);
			walls[o2].uNormal.mul(vrebound, tmp1);
			aCoins[o1].vel.mul(-cushCompression * 0.75f, tmp2);			
			tmp1.subInPlace(tmp2);
			tmp2.CopyOf(aCoins[o1].vel);
			aCoins[o1].vel.subInPlace(tmp1);
			walls[o2].uNormal.mul(vnorm, tmp1);
			N.x = walls[o2].uNormal.x;
			N.y = 0;
			N.z = walls[o2].uNormal.y;
		} else {
			o2 -= walls.length;
			// Even corner index means cornerCenter1 of wall o2/2, odd means cornerCenter2.
			final int wallIdx = o2/2;

			if( (o2%2) == 0 ) {
				cornerCollPt.sub(walls[wallIdx].cornerCenter1, tmp1);
			} else {
				cornerCollPt.sub(walls[wallIdx].cornerCenter2, tmp1);
			}	
			tmp1.Normalize();
			N.x = tmp1.x;
			N.y = 0;
			N.z = tmp1.y;
			float vnorm = aCoins[o1].vel.Dot(tmp1);
			vrebound = vnorm * (1f + eCush);
			tmp1.mulInPlace(vrebound);
			aCoins[o1].vel.mul(-cushCompression * 0.75f, tmp2);			
			tmp1.subInPlace(tmp2);
			tmp2.CopyOf(aCoins[o1].vel);
			aCoins[o1].vel.subInPlace(tmp1);
			tmp1.x = N.x * vnorm;
			tmp1.y = N.z * vnorm;
		}
		// Cushion friction is taken as 80% of the ball's slip friction.
		float mu = 0.8f *  PoolBall.slipFric;	
		
		// tmp2 becomes the tangential part of the pre-impact velocity, which feeds into the
		// contact slip below.
		tmp2.subInPlace(tmp1);		
		aCoins[o1].angVel.Cross(tmp3, N).mulInPlace(-PoolBall.radius);
		tmp3.x += tmp2.x * 0.28f;
		tmp3.z += tmp2.y * 0.28f;
		float vc_len2 = tmp3.Length2();
		if(vc_len2 > 0) {
			vc_len2 = Utils.sqrtf(vc_len2);
			tmp3.mulInPlace(1f/vc_len2);
			vc_len2 = vc_len2  * 0.9f;
			float f1 = mu *  vrebound;
			// Limits the friction impulse to 90% of the contact slip speed so friction cannot
			// reverse the slip direction.
			if(f1 < -vc_len2)
				f1 = -vc_len2;
			aCoins[o1].vel.x += tmp3.x * f1;
			aCoins[o1].vel.y += tmp3.z * f1;
			// Spin change uses 2.5/R, from the solid sphere inertia 2/5 m R^2.
			tmp3.Cross(tmp4, N).mulInPlace(2.5f * f1/PoolBall.radius);
			aCoins[o1].angVel.addInPlace(tmp4);
		}
		aCoins[o1].isSlipping = true;
		aCoins[o1].impact = true;
		
		vector2fFactory.Release(2);
		vector3fFactory.Release(3);
	}
	
	@Override
	protected void setCueTipImpactOffset(int a, int b, boolean aMajor) {
		setCueTipImpactOffset(a, b, aMajor, PoolBall.radius);
	}
	
	@Override
	protected void ApplyCueImpulse(int pickedCoin) {
		boolean openingShot = bOpeningShot;
		Coin coin = aCoins[pickedCoin];
		Vector3f S = vector3fFactory.FetchInit(strokePt.x - coin.pos.x, 0, strokePt.y - coin.pos.y);
		Vector3f S1 = vector3fFactory.Fetch();
		Vector3f J = vector3fFactory.Fetch();
		float slen = S.Length();
		// A zero stroke length or timed-out shot leaves the ball at rest instead of dividing by
		// zero.
		if(slen != 0 && !shotTimedOut) {
			float theta = Utils.DegToRad(fCueTilt);
			S1.x = S.x;
			// The stroke vector is tipped downward by the cue tilt angle so a raised cue drives
			// the ball into the table.
			S1.y = -slen * Utils.tanf(theta);
			S1.z = S.z;
			S.mulInPlace(1f/slen);
			
			float s1len = S1.Length();
			S1.mulInPlace(1f/s1len);
			
			S.Cross(J, upVec);
			J.mulInPlace(cueTipA).addInPlace(S.mulInPlace(-cueTipC));			
			upVec.mul(S,cueTipB);
			J.addInPlace(S).mulInPlace(-1);			
			
			float RSQR = PoolBall.radius * PoolBall.radius;
			float x2 = cueTipB * Utils.cosf(theta) - Utils.sinf(theta)*cueTipC;			
			x2 = (cueTipA * cueTipA) + (x2 * x2);
			// Ball speed from cue impact: 1.33333 and 2.5 * offset^2/R^2 form the effective mass
			// term, so an off-centre hit gives less speed; a centre hit with x2 = 0 gives V = 1.5
			// * s1len.
			float V = (2 * s1len)/(1.33333f + (2.5f * ((x2)/ RSQR)));	
			// The opening break uses a larger power scale than normal shots.
			if(openingShot) {
				V *= 0.175f;
			} else {
				V *= 0.1333f;					
			}			
			coin.vel.x = S1.x*V;			
			coin.vel.y = S1.z*V;
			S1.Cross(coin.angVel, J).mulInPlace(2.5f * V/RSQR);
			coin.isMoving = true;
			coin.isSlipping = true;
			coin.impact = true;
		} else {
			coin.vel.Clear();
			coin.angVel.clear();
			coin.isMoving = false;
		}
		vector3fFactory.Release(3);
	}	
}
