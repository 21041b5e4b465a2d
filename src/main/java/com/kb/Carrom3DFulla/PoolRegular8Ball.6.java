package com.kb.Carrom3DFulla;

import static javax.microedition.khronos.opengles.GL10.GL_ADD;
import static javax.microedition.khronos.opengles.GL10.GL_BLEND;
import static javax.microedition.khronos.opengles.GL10.GL_CULL_FACE;
import static javax.microedition.khronos.opengles.GL10.GL_DEPTH_TEST;
import static javax.microedition.khronos.opengles.GL10.GL_FLOAT;
import static javax.microedition.khronos.opengles.GL10.GL_LINES;
import static javax.microedition.khronos.opengles.GL10.GL_MODELVIEW;
import static javax.microedition.khronos.opengles.GL10.GL_ONE;
import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_DST_COLOR;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE0;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE1;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV_MODE;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLES;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLE_FAN;
import static javax.microedition.khronos.opengles.GL10.GL_UNSIGNED_SHORT;
import static javax.microedition.khronos.opengles.GL11.GL_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11.GL_ELEMENT_ARRAY_BUFFER;
import static javax.microedition.khronos.opengles.GL11ExtensionPack.GL_TEXTURE_CUBE_MAP_OES;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Settings.Settings;
import java.nio.FloatBuffer;

public class PoolRegular8Ball extends GameBoard {

    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    // shared meshes for the markers
    static Mesh dMarker = DMarker.CreateMesh();
    static Mesh pocketPointer = PoolPocketPointer.CreateMesh();

    Vector2f[] pockets = new Vector2f[6];
    Vector2f headSpot = new Vector2f(0, 0);           // head spot position
    float tableScale = 1.0f;

    float dMrkrScale = 40.0f;       //d-marker scale (for Mesh dMarker)
    boolean showDMark = false;      //d-marker visibility
    boolean showBaulk = false;      //baulk for pool
    protected int calledPocket = -1;//pool pocket called
    protected int calledBall = -1;  //pool ball called
    protected int cueBallIdx = 0; //default cue ball
    float[] curClothColor = {0.20f, 0.90f, 0.10f, 1.0f};

    // Draws all balls with the sky-box cube map on texture unit 1
    protected void DrawBallsCubeMapSimul() {
        gl.glActiveTexture(GL_TEXTURE1);
        gl.glEnable(GL_TEXTURE_CUBE_MAP_OES);
        gl.glBindTexture(GL_TEXTURE_CUBE_MAP_OES, SkyBox.cubeMapTextureID);
        gl.glTexEnvx(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_ADD);
        gl.glClientActiveTexture(GL_TEXTURE1);
        gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        // With VBOs the pointer is an offset into the bound buffer. Otherwise it is the
        // client-side normals buffer. Ball normals double as cube-map lookup coordinates.
        if (Settings.useVBOs && PoolBall.vboInfo != null) {
            gl11.glTexCoordPointer(3, GL_FLOAT, 0, PoolBall.vboInfo.offN());
            gl11.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, PoolBall.vboInfo.VBOs[0]);
        }
        else gl.glTexCoordPointer(3, GL_FLOAT, 0, PoolBall.mesh.normalsBuf);
        // Texture-atlas steps for unit 0. Balls 1–7 go in the column starting at s=0.5 and balls
        // 8+ in the column at s=1, each 1/8 high. The scale is negative in s, so each ball mirrors
        // back into a half-width cell.
        float sIncr = 0.5f, sIncr2 = 1, tIncr = 0.125f, tIncr0 = 0.015625f;
        //draw the cue ball
        gl.glMatrixMode(GL_TEXTURE);
        gl.glActiveTexture(GL_TEXTURE1);
        // The ball's rotation loaded as the unit-1 texture matrix makes the reflection rotate with
        // the ball. Matrix mode stays GL_TEXTURE while switching units, so unit 0 gets its own
        // matrix next.
        gl.glLoadMatrixf(aCoins[cueBallIdx].curRotMatrix, 0);
        gl.glActiveTexture(GL_TEXTURE0);
        gl.glLoadIdentity();	//GL_TEXTURE0
        // The training cue ball uses a full 1/8 row. The normal cue ball uses a thin 1/64 strip
        // near the atlas top.
        if (Settings.trainingCueBall) {
            gl.glTranslatef(sIncr, 0, 0);
            gl.glScalef(-sIncr, tIncr, 1);
        } else {
            gl.glTranslatef(sIncr, tIncr0, 0);
            gl.glScalef(-sIncr, tIncr0, 1);
        }
        gl.glMatrixMode(GL_MODELVIEW);
        aCoins[cueBallIdx].Render(gl, false, true);
        //... and the rest of the balls
        for (int i = 1; i < MAXCOINS; i++) {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glActiveTexture(GL_TEXTURE1);
            gl.glLoadMatrixf(aCoins[i].curRotMatrix, 0);
            gl.glActiveTexture(GL_TEXTURE0);
            gl.glLoadIdentity();	//GL_TEXTURE0
            // Example: i=3 gives t offset 0.375. i=10 gives s=1, t=0.25.
            if (i < 8) gl.glTranslatef(sIncr, i * tIncr, 0);
            else gl.glTranslatef(sIncr2, (i - 8) * tIncr, 0);
            gl.glScalef(-sIncr, tIncr, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            aCoins[i].Render(gl, false, true);
        }
        // Unit 1 state is disabled and both active units are restored to 0, because later draws
        // assume single-texture state.
        gl.glActiveTexture(GL_TEXTURE1);
        gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL_TEXTURE_CUBE_MAP_OES);
        gl.glActiveTexture(GL_TEXTURE0);
        gl.glClientActiveTexture(GL_TEXTURE0);
    }

    protected void RenderCueImpactIndicator(Vector3f pos, float ang) {

        // the shared quad mesh's vertex buffer is used as a scratch-pad for the line
        FloatBuffer fbV = Mesh.meshGPQA.verticesBuf;
        fbV.put(0, 0);
        fbV.put(1, 0);
        fbV.put(2, 0);
        // The line runs from the impact point back along −x by the cue tip offset. The model-view
        // rotations then align it with the cue.
        fbV.put(3, -cueTipOffset);
        fbV.put(4, 0);
        fbV.put(5, 0);

        if (Settings.usingGLES2) {
            GLES20.glLineWidth(1);
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0f, 0f, 0f, 0f);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.3f, 0.6f, 0.9f, 1f);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, pos.x, pos.y, pos.z);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, ang, 0f, 1f, 0f);
            Matrix.rotateM(Shaders.mvMatrix.f, 0, -fCueTilt, 0f, 0f, 1f);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, fbV);
            // The texcoord attribute is disabled only for the line draw and re-enabled right
            // after, because later draws expect it on.
            GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
            GLES20.glDrawArrays(GL_LINES, 0, 2);
            GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
            Shaders.popModelView();
            // Uniform colors are reset to the white/zero defaults the other draws rely on.
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1.0f, 1.0f, 1.0f, 1f);
            GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0f, 0f, 0f, 0f);
        } else {
            gl.glLineWidth(1);
            gl.glDisable(GL_TEXTURE_2D);
            gl.glColor4f(0.8f, 0.5f, 0.1f, 1f);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glVertexPointer(3, GL_FLOAT, 0, fbV);
            gl.glTranslatef(pos.x, pos.y, pos.z);
            gl.glRotatef(ang, 0, 1f, 0);
            gl.glRotatef(-fCueTilt, 0, 0, 1f);
            gl.glDrawArrays(GL_LINES, 0, 2);
            gl.glPopMatrix();
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1f);
            gl.glEnable(GL_TEXTURE_2D);
        }
    }

    // Raise the cue tilt so that the cue-stick clears the rail
    protected void PositionCueStickAboveRail(Vector3f impactPt, float dirX, float dirY) {
        float x = 0, z = 0;
        float xLim = 200 * tableScale, zLim = 100 * tableScale;

        if (cueP2.x <= -xLim || cueP2.x >= xLim) {
            if (cueP2.x <= 0) x = -xLim;
            else x = xLim;
            // The rail crossing is found by similar triangles along impactPt→cueP2. Example:
            // impact x=0, z=0, cueP2 x=300, z=60, xLim=200 gives z=60*200/300=40.
            z = impactPt.z + (cueP2.z - impactPt.z) * (x - impactPt.x) / (cueP2.x - impactPt.x);
        }
        // Only fall back to the short rails when the long-rail crossing was not set (z stays 0) or
        // lands outside ±zLim. The cue then crosses the z limit first, so x is solved from z
        // instead.
        if ((cueP2.z <= -zLim || cueP2.z >= zLim) && (z == 0 || z < -zLim || z > zLim)) {
            if (cueP2.z <= 0) z = -zLim;
            else z = zLim;
            x = impactPt.x + (cueP2.x - impactPt.x) * (z - impactPt.z) / (cueP2.z - impactPt.z);
        }
        // x stays 0 when cueP2 lies within both limits, and then no rail lift is applied.
        if (x != 0) {
            x -= impactPt.x;
            z -= impactPt.z;
            // Height the cue must rise: from the impact point to 8 units above the ball's board
            // base, taken as the rail top.
            float h = aCoins[cueBallIdx].boardBaseY + 8f - impactPt.y;
            // Is this tilt good enough?
            float tilt = Utils.RadToDeg(Utils.atanf(h / Utils.sqrtf(x * x + z * z)));
            // Tilt is only ever raised here, so a steeper tilt already set by the obstacle pass is
            // kept.
            if (tilt > fCueTilt) {
                setCueTiltF(tilt, false);
                CalculateCueEndPoints(dirX, dirY, impactPt);
            }
        }
    }

    /**
     * Raises the cue tilt until the stick clears every other active ball lying along it, then
     * checks the rail. Each hit recomputes the cue end points and direction, so later balls are
     * tested against the new, steeper cue.
     */
    protected void PositionCueStickObstacleFree(int stkrIdx, Vector3f impactPt, float dirX, float dirY) {

        Vector3f cue = vector3fFactory.Fetch();
        Vector3f tmp1 = vector3fFactory.Fetch();
        Vector3f tmp2 = vector3fFactory.Fetch();
        float len = cueTipOffset + cueLength;
        // cue becomes the unit direction from the impact point back toward the butt end (cueP2).
        cueP2.sub(cue, impactPt).NormalizeInPlace();
        // Clearance radius: ball radius plus a 3-unit margin. Squared values avoid sqrt in the
        // reject test.
        float r = PoolBall.radius + 3.0f, r2 = r * r, f, g, h, r_dash;
        // Vertical offset from impact point to ball-centre height. It is the same for all balls,
        // so it is set once outside the loop.
        tmp1.y = aCoins[cueBallIdx].boardBaseY + aCoins[cueBallIdx].centerOffset - impactPt.y;

        for (int a = 0; a < MAXCOINS; ++a) {
            Coin coin = aCoins[a];
            // The struck ball itself is never treated as an obstacle.
            if (stkrIdx == a) continue;  //stkrCoin
            if (coin.eActive != Coin.Status.Active &&
                    coin.eActive != Coin.Status.ActiveInWell)
                continue;

            tmp1.x = coin.pos.x - impactPt.x;
            // Ball 2D positions store table depth in pos.y, so it maps to world z.
            tmp1.z = coin.pos.y - impactPt.z;

            // Projection of the ball centre onto the cue axis. Balls behind the tip (beyond one
            // radius) or past the butt (tip offset + cue length) are skipped.
            f = tmp1.Dot(cue); // distance of the obstacle along the cue
            if (f <= -PoolBall.radius || f >= len) continue; // obstacle not alongside the cue
            // tmp2 = perpendicular offset from the cue line to the ball centre. Its length squared
            // is compared with r2.
            cue.mul(tmp2, f).subInPlace(tmp1);
            g = tmp2.Length2();
            if (g >= r2) continue;			// squared distance from the cue line
            h = tmp2.y;
            // r_dash is the squared clearance radius with the horizontal miss distance removed and
            // the vertical part put back. The new tilt is the angle that keeps that distance above
            // the ball.
            r_dash = r2 - g + h * h;
            if (r_dash < 0) continue;
            float d = tmp1.Length();

            // Tilt = asin(clearance/d) − asin(cueTipB/d). The second term accounts for the tip
            // offset below the cue axis. Both ratios must stay within [−1,1], or asinf gets an
            // out-of-range argument.
            float newTilt = Utils.RadToDeg(Utils.asinf(Utils.sqrtf(r_dash) / d) - Utils.asinf(cueTipB / d));
            setCueTiltF(newTilt, false);
            CalculateCueEndPoints(dirX, dirY, impactPt);
            // Direction is refreshed after each tilt change so the next ball is projected onto the
            // tilted cue.
            cueP2.sub(cue, impactPt).NormalizeInPlace();
        }
        // Returns the three vectors fetched above. The count must match the Fetch calls.
        vector3fFactory.Release(3);
        // The rail check runs after obstacles and only raises tilt further.
        PositionCueStickAboveRail(impactPt, dirX, dirY);
    }

    protected void RenderPocketPointer() {
        if (Settings.usingGLES2) {
            // The ES2 texTransform packs scale s, scale t, offset s, offset t, the same as the GL1
            // translate/scale pair below. calledPocket must be 0–5 to index pockets.
            GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.060546875f, 0.12109375f, 0.93847656f, 1 / 512f);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, pockets[calledPocket].x, 0, pockets[calledPocket].y);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
            Shaders.popModelView();
        } else {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0.93847656f, 1 / 512f, 0);
            gl.glScalef(0.060546875f, 0.12109375f, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glTranslatef(pockets[calledPocket].x, 0f, pockets[calledPocket].y);
            gl.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
            gl.glPopMatrix();
        }
    }

    void RenderBoardES2() {
        GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        // backdrop renders table base
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        RenderComponentES2(tableMesh, 0, true, false);
        // Render baulk or D-marker
        boolean hasDMark = showBaulk || ballInHand == 1 && aCoins[cueBallIdx].eActive == Coin.Status.RePosition;
        if (showDMark || hasDMark) {
            GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[5]);
            GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
            GLES20.glDisable(GL_DEPTH_TEST);
            // The marker is drawn over the cloth without depth test or depth writes. The inverting
            // blend keeps it visible on any cloth color.
            GLES20.glDepthMask(false);
            GLES20.glEnable(GL_BLEND);
            GLES20.glBlendFunc(GL_ONE_MINUS_DST_COLOR, GL_ONE);
            Shaders.pushModelView();
            MatrixF.translateM(Shaders.mvMatrix.f, headSpot.x, 4f, 0f);
            MatrixF.scaleM(Shaders.mvMatrix.f, dMrkrScale, 1f, dMrkrScale);
            Shaders.SetSceneMatrixUniforms();
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, dMarker.verticesBuf);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GL_FLOAT, false, 0, dMarker.texCoordsBuf);
            if (showDMark) {
                // Vertices 0–5 are the head-spot marker and 6–9 the D area. The hexagonal table
                // stretches the D by 1.25 in z.
                GLES20.glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
                if (tableShape == GameSelection.PoolTableShapes.Hexagonal) {
                    MatrixF.scaleM(Shaders.mvMatrix.f, 1f, 1f, 1.25f);
                    Shaders.SetSceneMatrixUniforms();
                }
            }
            if (hasDMark)
                GLES20.glDrawArrays(GL_TRIANGLE_FAN, 6, 4);
            Shaders.popModelView();
            GLES20.glDisable(GL_BLEND);
            GLES20.glDepthMask(true);
            GLES20.glEnable(GL_DEPTH_TEST);
            // Texture 0 is rebound because the shadow and cushion passes expect it.
            GLES20.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        }
        // Next, the aCoins shadows on the board
        if (Settings.showShadows) {
            GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.123046875f, 0.24609375f, 0.87597656f, 0.7519531f);
            RenderShadowsES2();
        }
        // Last, the cushions
        Shaders.SetSceneMatrixUniforms();
        // Cushions render
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.6230469f, 0.12109375f, 1f / 1024f, 0.6269531f);
        RenderComponentES2(cushionMesh, 1, true, false);
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1f, 1f, 1f, 1f);

        // Render pockets pointers
        if (calledPocket >= 0 || calledBall >= 0) {
            // Culling is off so the pointer shows from both sides. It is turned back on afterward.
            GLES20.glDisable(GL_CULL_FACE);
            GLES20.glBindBuffer(GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.vertexPositionAttribute, 3, GL_FLOAT, false, 0, pocketPointer.verticesBuf);
            GLES20.glVertexAttribPointer(Shaders.sceneShader.textureCoordAttribute, 2, GL_FLOAT, false, 0, pocketPointer.texCoordsBuf);
            if (calledPocket >= 0) RenderPocketPointer();
            if (calledBall >= 0) {
                GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 0.060546875f, 0.12109375f, 0.93847656f, 0.12695312f);
                Shaders.pushModelView();
                // The ball pointer hovers 15 units above the called ball, flattened to 0.6 height.
                // calledBall must be a valid coin index.
                MatrixF.translateM(Shaders.mvMatrix.f, aCoins[calledBall].pos.x, 7.5f * 2, aCoins[calledBall].pos.y);
                MatrixF.scaleM(Shaders.mvMatrix.f, 1.f, 0.6f, 1.f);
                Shaders.SetSceneMatrixUniforms();
                GLES20.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
                Shaders.popModelView();
            }
            GLES20.glEnable(GL_CULL_FACE);
        }
        // Cue-stick is rendered last
        RenderCueStick();
    }

    @Override
    public void RenderBoard() {

        if (Settings.usingGLES2) {
            // The ES2 path mirrors the fixed-function path below step for step. Keep both in sync.
            RenderBoardES2();
            return;
        }

        gl.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        // backdrop renders table base
        gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        RenderComponent(tableMesh, 0, true, false);
        // Render baulk or D-marker
        boolean hasDMark = showBaulk || ballInHand == 1 && aCoins[cueBallIdx].eActive == Coin.Status.RePosition;
        if (showDMark || hasDMark) {
            gl.glBindTexture(GL_TEXTURE_2D, textureIDs[5]);
            gl.glColor4f(1, 1, 1, 1);
            gl.glDisable(GL_DEPTH_TEST);
            gl.glDepthMask(false);
            gl.glEnable(GL_BLEND);
            gl.glBlendFunc(GL_ONE_MINUS_DST_COLOR, GL_ONE);
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0, 0, 0);
            gl.glMatrixMode(GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glTranslatef(headSpot.x, 4.0f, 0.0f);
            gl.glScalef(dMrkrScale, 1.0f, dMrkrScale);
            gl.glVertexPointer(3, GL_FLOAT, 0, dMarker.verticesBuf);
            gl.glTexCoordPointer(2, GL_FLOAT, 0, dMarker.texCoordsBuf);
            if (showDMark) {
                gl.glDrawArrays(GL_TRIANGLE_FAN, 0, 6);
                if (tableShape == GameSelection.PoolTableShapes.Hexagonal) gl.glScalef(1f, 1f, 1.25f);
            }
            if (hasDMark) gl.glDrawArrays(GL_TRIANGLE_FAN, 6, 4);
            gl.glPopMatrix();
            gl.glDisable(GL_BLEND);
            gl.glDepthMask(true);
            gl.glEnable(GL_DEPTH_TEST);
            gl.glBindTexture(GL_TEXTURE_2D, textureIDs[0]);
        }
        // Next, the aCoins shadows on the board
        if (Settings.showShadows) {
            gl.glMatrixMode(GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(0.87597656f, 0.7519531f, 0);
            gl.glScalef(0.123046875f, 0.24609375f, 1);
            gl.glMatrixMode(GL_MODELVIEW);
            RenderShadows();
        }
        // Last, the cushions
        // Cushions render
        gl.glColor4f(curClothColor[0], curClothColor[1], curClothColor[2], curClothColor[3]);
        gl.glMatrixMode(GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(0.0009765625f, 0.6269531f, 0);
        gl.glScalef(0.6230469f, 0.12109375f, 1);
        RenderComponent(cushionMesh, 1, true, false);
        gl.glColor4f(1, 1, 1, 1);

        // Render pockets pointers
        if (calledPocket >= 0 || calledBall >= 0) {
            gl.glDisable(GL_CULL_FACE);
            gl.glVertexPointer(3, GL_FLOAT, 0, pocketPointer.verticesBuf);
            gl.glTexCoordPointer(2, GL_FLOAT, 0, pocketPointer.texCoordsBuf);
            if (calledPocket >= 0) RenderPocketPointer();
            if (calledBall >= 0) {
                gl.glMatrixMode(GL_TEXTURE);
                gl.glLoadIdentity();
                gl.glTranslatef(0.93847656f, 0.12695312f, 0);
                gl.glScalef(0.060546875f, 0.12109375f, 1);
                gl.glMatrixMode(GL_MODELVIEW);
                gl.glPushMatrix();
                gl.glTranslatef(aCoins[calledBall].pos.x, 7.5f * 2, aCoins[calledBall].pos.y);
                gl.glScalef(1.f, 0.6f, 1.f);
                gl.glDrawElements(GL_TRIANGLES, pocketPointer.numFaces * 3, GL_UNSIGNED_SHORT, pocketPointer.facesBuf);
                gl.glPopMatrix();
            }
            gl.glEnable(GL_CULL_FACE);
        }
        // Cue-stick is rendered last
        RenderCueStick();
    }

}
