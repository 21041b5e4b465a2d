/*
 * Holds the shared OpenGL ES 2.0 drawing state for the game. It keeps two shader programs: a flat
 * textured one for the scene and a lit, cube-map-reflecting one for game pieces. It also keeps the
 * current model-view and projection matrices, their push/pop stacks, and helpers that compile,
 * link and bind everything. loadShaders must run with a current GL context before any
 * Set...Uniforms call, because those calls read uniform locations filled in during loading. A
 * caller builds mvMatrix (for example with gluLookAt), binds a program with glUseProgram, then
 * calls that program's Set...Uniforms method so P times MV reaches the shader. Everything is
 * static, so all callers share the same matrices and programs.
 */
package com.kb.Carrom3DFulla;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

public class Shaders {
    public static SceneShader sceneShader = new SceneShader();
    public static GamePieceShader gamePieceShader = new GamePieceShader();

    /**
     * Let a caller save mvMatrix or pMatrix before a nested transform and restore it afterwards;
     * pushes and pops on each stack must be paired or later draws inherit a stray transform.
     */
    public static MatrixFStack mvMatrixStack = new MatrixFStack();
    public static MatrixFStack pMatrixStack = new MatrixFStack();

    /**
     * mvpMatrix is scratch space overwritten on every Set...Uniforms call, while invCameraMatrix
     * is filled elsewhere and only uploaded by SetGamePieceInvCameraUniforms.
     */
    public static MatrixF mvMatrix = new MatrixF();
    public static MatrixF pMatrix = new MatrixF();
    public static MatrixF mvpMatrix = new MatrixF();
    public static MatrixF invCameraMatrix = new MatrixF();

    /**
     * Inverse-transpose of the upper 3x3 of mvMatrix, recomputed on every
     * SetGamePieceMatrixUniforms call.
     */
    public static Matrix3F normalMatrix = new Matrix3F();

    public static void pushModelView() {
        mvMatrixStack.push(mvMatrix);
    }

    public static void popModelView() {
        mvMatrixStack.pop(mvMatrix);
    }

    public static void pushProjection() {
        pMatrixStack.push(pMatrix);
    }

    public static void popProjection() {
        pMatrixStack.pop(pMatrix);
    }

    /**
     * Output of computeEyeSpaceLightDir, shared and overwritten by each call, so read it before
     * the next call.
     */
    public static float[] adjustedLightDir = new float[3];

    /**
     * Transforms a light direction by the current mvMatrix so it lives in the same eye space as
     * the normals the piece shader gets through uNMatrix; call it after the camera is set up, then
     * normalize the result.
     */
    public static void computeEyeSpaceLightDir(float[] lightDir) {
        MatrixF.multiplyVec3(adjustedLightDir, mvMatrix.f, lightDir);

        float len = Utils.sqrtf(adjustedLightDir[0] * adjustedLightDir[0] +
                adjustedLightDir[1] * adjustedLightDir[1] +
                adjustedLightDir[2] * adjustedLightDir[2]);
        // A zero-length result is left as the zero vector instead of dividing by zero; otherwise
        // e.g. (0,3,4) has length 5 and becomes (0,0.6,0.8).
        if (len != 0 ) {
            len = 1/len;
            adjustedLightDir[0] *= len;
            adjustedLightDir[1] *= len;
            adjustedLightDir[2] *= len;
        }
    }

    public static void SetSceneMatrixUniforms() {
        // With column-major matrices the product must be P * MV so vertices pass through
        // model-view first and projection second; swapping the operands gives a wrong clip
        // position.
        Matrix.multiplyMM(mvpMatrix.f, 0, pMatrix.f, 0, mvMatrix.f, 0);
        GLES20.glUniformMatrix4fv(sceneShader.mvpMatrixUniform, 1, false, mvpMatrix.f, 0);
    }

    public static void SetGamePieceMatrixUniforms() {
        Matrix.multiplyMM(mvpMatrix.f, 0, pMatrix.f, 0, mvMatrix.f, 0);
        GLES20.glUniformMatrix4fv(gamePieceShader.mvpMatrixUniform, 1, false, mvpMatrix.f, 0);
        GLES20.glUniformMatrix4fv(gamePieceShader.mvMatrixUniform, 1, false, mvMatrix.f, 0);

        // The inverse-transpose keeps normals perpendicular to surfaces even under non-uniform
        // scaling; for a pure rotation it equals the rotation itself.
        MatrixF.toInverseMat3(mvMatrix, normalMatrix);
        Matrix3F.transposeM(normalMatrix.f);
        GLES20.glUniformMatrix3fv(gamePieceShader.nMatrixUniform, 1, false, normalMatrix.f, 0);
    }

    /**
     * Uploads invCameraMatrix, which the piece vertex shader applies to eye-space reflection
     * vectors before cube-map lookup, so the reflected environment is sampled in a frame
     * independent of the camera's turn.
     */
    public static void SetGamePieceInvCameraUniforms() {
        GLES20.glUniformMatrix4fv(gamePieceShader.invCameraMatrixUniform, 1, false, invCameraMatrix.f, 0);
    }

    /**
     * Vertex shader for the scene: uTexTransform.xy scales and .zw offsets the texture
     * coordinates, e.g. (0.5,0.5,0.5,0) maps (1,1) to (1.0,0.5).
     */
    static final String scene_vsh = "" +
                    "//precision mediump float;  //default is highp\n" +
                    "\n" +
                    "attribute vec3 aVertexPosition;\n" +
                    "//attribute vec3 aVertexNormal;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "\n" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "uniform vec4 uTexTransform;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;     //output in the form of a varying variable\n" +
                    "\n" +
                    "void main(void) {\n" +
                    "    gl_Position = uMVPMatrix * vec4(aVertexPosition, 1.0);\n" +
                    "    vTextureCoord = (aTextureCoord * uTexTransform.xy) + uTexTransform.zw;\n" +
                    "    //vTextureCoord = aTextureCoord;\n" +
                    "}\n";

    /**
     * Fragment shader for the scene: the texture is multiplied by uColor and then uColor2 is
     * added, so uColor (1,1,1,1) with uColor2 zero draws the plain texture, and a non-zero uColor2
     * tints or brightens it.
     */
    static final String scene_fsh = "" +
                    "precision mediump float;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "uniform sampler2D uSampler;\n" +
                    "//uniform float uAlpha;\n" +
                    "uniform vec4 uColor;\n" +
                    "uniform vec4 uColor2;\n" +
                    "\n" +
                    "void main(void) {\n" +
                    "    vec4 textureColor = texture2D(uSampler, vec2(vTextureCoord.s, vTextureCoord.t));\n" +
                    "    gl_FragColor = uColor * textureColor + uColor2;\n" +
                    "\n" +
                    "    //gl_FragColor = uColor * vec4(textureColor.rgb, textureColor.a * uAlpha) + uColor2;\n" +
                    "\n" +
                    "    //vec4 tmpColor = uColor * vec4(textureColor.rgb, textureColor.a * uAlpha);\n" +
                    "    //float gray = dot(tmpColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
                    "    //// convert grayscale to sepia\n" +
                    "    //gl_FragColor = vec4(gray * vec3(1.2, 1.0, 0.8), 1.0);\n" +
                    "}\n";

    /**
     * Compiles both scene shaders, creates and links the program, then caches its attribute and
     * uniform locations. It returns false at the first failing step, leaving the cached locations
     * untouched. On success the program is left bound by glUseProgram. A location is -1 if the
     * linked program does not use that name.
     */
    public static boolean loadSceneShaders() {
        boolean ret = false;

        //process vertex shader
        // Compile the vertex shader
        int sceneVertShader = compileShader(GLES20.GL_VERTEX_SHADER, scene_vsh, false);
        int sceneFragShader = 0;
        if (sceneVertShader != 0) {
            //process fragment shader
            sceneFragShader = compileShader(GLES20.GL_FRAGMENT_SHADER, scene_fsh, false);
            if (sceneFragShader != 0) {
                sceneShader.program = GLES20.glCreateProgram();             // Create a program object
                if (sceneShader.program != 0) {
                    GLES20.glAttachShader(sceneShader.program, sceneVertShader);     // Attach the vertex shader to program
                    GLES20.glAttachShader(sceneShader.program, sceneFragShader);   // Attach the fragment shader to program

                    // On a link failure the program object is not deleted here; it stays in
                    // sceneShader.program until cleanUp.
                    if (linkProgram(sceneShader.program)) {
                        GLES20.glUseProgram(sceneShader.program);

                        sceneShader.vertexPositionAttribute = GLES20.glGetAttribLocation(sceneShader.program, "aVertexPosition");
                        sceneShader.textureCoordAttribute = GLES20.glGetAttribLocation(sceneShader.program, "aTextureCoord");

                        sceneShader.mvpMatrixUniform = GLES20.glGetUniformLocation(sceneShader.program, "uMVPMatrix");
                        sceneShader.texTransformUniform = GLES20.glGetUniformLocation(sceneShader.program, "uTexTransform");

                        sceneShader.samplerUniform = GLES20.glGetUniformLocation(sceneShader.program, "uSampler");
                        sceneShader.colorUniform = GLES20.glGetUniformLocation(sceneShader.program, "uColor");
                        sceneShader.color2Uniform = GLES20.glGetUniformLocation(sceneShader.program, "uColor2");

                        ret = true;
                    }
                }
            }
        }

        // Shader objects are deleted on both success and failure; GL only flags shaders still
        // attached to a program and frees them with it. The > 0 test skips the 0 returned for a
        // failed compile.
        if (sceneVertShader > 0) GLES20.glDeleteShader(sceneVertShader);
        if (sceneFragShader > 0) GLES20.glDeleteShader(sceneFragShader);

        return ret;
    }

    /**
     * Vertex shader for pieces: the lighting weight is uAmbientColor plus max(N·L,0), added to
     * every channel, which expects uLightingDirection in eye space and normalized (see
     * computeEyeSpaceLightDir). The view vector from the eye to the vertex is reflected about the
     * normal and rotated by uInvCameraMatrix to give cube-map coordinates.
     */
    static final String gamepiece_vsh = "" +
                    "//precision mediump float; //default is highp\n" +
                    "\n" +
                    "attribute vec3 aVertexPosition;\n" +
                    "attribute vec3 aVertexNormal;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "\n" +
                    "uniform mat4 uMVMatrix;\n" +
                    "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat3 uNMatrix;\n" +
                    "uniform mat4 uInvCameraMatrix;\n" +
                    "\n" +
                    "uniform vec3 uAmbientColor;\n" +
                    "uniform vec3 uLightingDirection;\n" +
                    "uniform vec4 uTexTransform;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;     //2D texture coordinates output\n" +
                    "varying vec3 vLightWeighting;\n" +
                    "varying vec3 vReflectionTexCoord;   //cube map texture coordinates output\n" +
                    "\n" +
                    "void main(void) {\n" +
                    "    gl_Position = uMVPMatrix * vec4(aVertexPosition, 1.0);\n" +
                    "    vTextureCoord = (aTextureCoord * uTexTransform.xy) + uTexTransform.zw;\n" +
                    "\n" +
                    "    // Calculate cubemap texture coordinates (reflection coordinates)\n" +
                    "    vec3 transformedNormal = uNMatrix * aVertexNormal;\n" +
                    "    //vec3 transformedNormal = (uMVMatrix * vec4(aVertexNormal, 0.0)).xyz;\n" +
                    "    float directionalLightWeighting = max(dot(transformedNormal, uLightingDirection), 0.0);\n" +
                    "    vLightWeighting = uAmbientColor + directionalLightWeighting;\n" +
                    "    //vLightWeighting = (uAmbientColor + directionalLightWeighting)*0.9;\n" +
                    "\n" +
                    "    vec4 vVert4 = uMVMatrix * vec4(aVertexPosition, 1.0);\n" +
                    "    vec3 vEyeVertex = normalize(vVert4.xyz / vVert4.w);\n" +
                    "    vec4 vCoords = vec4(reflect(vEyeVertex, transformedNormal), 1.0);\n" +
                    "\n" +
                    "    // Rotate by flipped camera\n" +
                    "    vCoords = uInvCameraMatrix * vCoords;\n" +
                    "    vReflectionTexCoord.xyz = normalize(vCoords.xyz);\n" +
                    "}\n";

    /**
     * Fragment shader for pieces: the cube-map reflection colour is added on top of the lit
     * texture without scaling, and alpha comes only from the 2D texture.
     */
    static final String gamepiece_fsh = "" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "varying vec3 vLightWeighting;\n" +
                    "varying vec3 vReflectionTexCoord;   //cube map texture coordinates\n" +
                    "uniform sampler2D uSampler;\n" +
                    "uniform samplerCube uSamplerCubeMap;\n" +
                    "//uniform float uAlpha;\n" +
                    "void main(void) {\n" +
                    "    vec4 textureColor = texture2D(uSampler, vec2(vTextureCoord.s, vTextureCoord.t));\n" +
                    "    vec4 texCubeMapColor = textureCube(uSamplerCubeMap, vReflectionTexCoord);\n" +
                    "    gl_FragColor = vec4(texCubeMapColor.rgb + (textureColor.rgb * vLightWeighting), textureColor.a);\n" +
                    "    //gl_FragColor = vec4(texCubeMapColor.rgb + (textureColor.rgb * vLightWeighting), textureColor.a * uAlpha);\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "    //vec3 aaa = vec3(0,1,0);\n" +
                    "    //gl_FragColor = vec4(texCubeMapColor.rgb, textureColor.a * uAlpha);\n" +
                    "    //gl_FragColor = vec4(textureColor.rgb * vLightWeighting, textureColor.a * uAlpha);\n" +
                    "}\n";

    /**
     * Follows the same compile, link and locate steps as loadSceneShaders, adding the normal
     * attribute and the lighting, matrix and cube-map uniforms; on link failure the program handle
     * stays set until cleanUp.
     */
    public static boolean loadGamePieceShaders() {
        boolean ret = false;

        //process vertex shader
        // Compile the vertex shader
        int gamePieceVertShader = compileShader(GLES20.GL_VERTEX_SHADER, gamepiece_vsh, false);
        int gamePieceFragShader = 0;
        if (gamePieceVertShader != 0) {
            //process fragment shader
            gamePieceFragShader = compileShader(GLES20.GL_FRAGMENT_SHADER, gamepiece_fsh, false);
            if (gamePieceFragShader != 0) {
                gamePieceShader.program = GLES20.glCreateProgram();             // Create a program object
                if (gamePieceShader.program != 0) {
                    GLES20.glAttachShader(gamePieceShader.program, gamePieceVertShader);   // Attach the vertex shader to program
                    GLES20.glAttachShader(gamePieceShader.program, gamePieceFragShader);   // Attach the fragment shader to program

                    if (linkProgram(gamePieceShader.program)) {
                        GLES20.glUseProgram(gamePieceShader.program);

                        gamePieceShader.vertexPositionAttribute = GLES20.glGetAttribLocation(gamePieceShader.program, "aVertexPosition");
                        gamePieceShader.vertexNormalAttribute = GLES20.glGetAttribLocation(gamePieceShader.program, "aVertexNormal");
                        gamePieceShader.textureCoordAttribute = GLES20.glGetAttribLocation(gamePieceShader.program, "aTextureCoord");

                        gamePieceShader.mvpMatrixUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uMVPMatrix");
                        gamePieceShader.mvMatrixUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uMVMatrix");
                        gamePieceShader.nMatrixUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uNMatrix");
                        gamePieceShader.invCameraMatrixUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uInvCameraMatrix");
                        gamePieceShader.ambientColorUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uAmbientColor");
                        gamePieceShader.lightingDirectionUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uLightingDirection");
                        gamePieceShader.texTransformUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uTexTransform");

                        gamePieceShader.samplerUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uSampler");
                        gamePieceShader.samplerCubeMapUniform = GLES20.glGetUniformLocation(gamePieceShader.program, "uSamplerCubeMap");

                        ret = true;
                    }
                }
            }
        }

        if (gamePieceVertShader > 0) GLES20.glDeleteShader(gamePieceVertShader);
        if (gamePieceFragShader > 0) GLES20.glDeleteShader(gamePieceFragShader);

        return ret;
    }

    /**
     * cleanUp runs first so a repeated call replaces the earlier programs instead of keeping them
     * alive. The piece program is only built if the scene program succeeded; otherwise
     * gamePieceShader.program stays 0.
     */
    public static boolean loadShaders() {
        //cleanup before loading
        cleanUp();

        boolean ret = loadSceneShaders();
        if (ret)
            ret = loadGamePieceShaders();

        return ret;
    }

    /**
     * Deletes both programs and resets their handles to 0, so a second call does nothing and the >
     * 0 tests elsewhere stay accurate.
     */
    public static void cleanUp() {
        // Free up no longer needed shader resources
        if (sceneShader.program > 0) { GLES20.glDeleteProgram(sceneShader.program); sceneShader.program = 0; }
        if (gamePieceShader.program > 0) { GLES20.glDeleteProgram(gamePieceShader.program); gamePieceShader.program = 0; }
    }

    /**
     * Returns a compiled shader handle, or 0 for every failure: fromFile set, null source,
     * glCreateShader returning 0, or a failed compile. Callers test only against 0.
     */
    static int compileShader(int type, String shaderSource, boolean fromFile) {
        int shader;

        if (fromFile) {
            shader = 0;
        } else {
            String source = shaderSource;
            if (source == null) {
                shader = 0;
            } else {
                shader = GLES20.glCreateShader(type);
                checkGLError();

                if (shader == 0) {
                } else {
                    GLES20.glShaderSource(shader, source);
                    GLES20.glCompileShader(shader);

                    // Get info about the compile status
                    int[] status = new int[1];
                    GLES20.glGetShaderiv(shader, GLES20.GL_INFO_LOG_LENGTH, status, 0);
                    int logLength = status[0];
                    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
                    // A compile status of 0 means failure; deleting the object here means the
                    // caller never has to free a shader it cannot use.
                    if (status[0] == 0) {
                        // If it failed, delete the shader object
                        GLES20.glDeleteShader(shader);
                        shader = 0;
                    }
                }
            }
        }
        return shader;
    }

    /**
     * Links the program and returns whether GL_LINK_STATUS is non-zero.
     */
    static boolean linkProgram(int prog) {
        GLES20.glLinkProgram(prog);

        // Get info about the link status
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_INFO_LOG_LENGTH, status, 0);
        int logLength = status[0];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        return (status[0] == 0) ? false : true;
    }

    /**
     * Validation judges the program against the current GL state, such as which texture units its
     * samplers point at, so its result depends on when it is called.
     */
    public static boolean validateProgram(int prog) {
        int[] status = new int[1];
        GLES20.glValidateProgram(prog);

        // Get info about the program
        GLES20.glGetProgramiv(prog, GLES20.GL_INFO_LOG_LENGTH, status, 0);
        int logLength = status[0];
        GLES20.glGetProgramiv(prog, GLES20.GL_VALIDATE_STATUS, status, 0);
        return (status[0] == 0) ? false : true;
    }

    /**
     * glGetError returns and clears one error flag per call, so a single call may not report every
     * pending error; each error is logged at verbose level under the tag "Shaders".
     */
    public static void checkGLError() {
        int status;
        status = GLES20.glGetError();

        switch(status) {
            case GLES20.GL_NO_ERROR: break;
            case GLES20.GL_INVALID_ENUM: Log.v("Shaders", "GL_INVALID_ENUM"); break;
            case GLES20.GL_INVALID_VALUE: Log.v("Shaders", "GL_INVALID_VALUE"); break;
            case GLES20.GL_INVALID_OPERATION: Log.v("Shaders", "GL_INVALID_OPERATION"); break;
            case GLES20.GL_OUT_OF_MEMORY: Log.v("Shaders", "GL_OUT_OF_MEMORY"); break;
            default: Log.v("Shaders", "GL_ERROR: " + status); break;
        }
    }

    /**
     * Builds a camera rotation from eye, center and up, combines it with the current mvMatrix,
     * then translates by -eye, so world points end up in the camera's frame. The result builds on
     * whatever mvMatrix holds, so it is a pure camera matrix only if mvMatrix was identity.
     */
    public static void gluLookAt(float eyeX, float eyeY, float eyeZ,
                       float centerX, float centerY, float centerZ,
                       float upX, float upY, float upZ)
    {
        float fx = centerX - eyeX;
        float fy = centerY - eyeY;
        float fz = centerZ - eyeZ;

        // Normalize f
        float rlf = 1.0f / Vector3f.Length(fx, fy, fz);
        fx *= rlf;
        fy *= rlf;
        fz *= rlf;

        // compute s = f x up (x means "cross product")
        float sx = fy * upZ - fz * upY;
        float sy = fz * upX - fx * upZ;
        float sz = fx * upY - fy * upX;

        // and normalize s
        float rls = 1.0f / Vector3f.Length(sx, sy, sz);
        sx *= rls;
        sy *= rls;
        sz *= rls;

        // compute u = s x f
        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;

        // The array is column-major, so the rows of the matrix are s, u and -f. For example, eye
        // (0,0,5), center origin and up (0,1,0) give f=(0,0,-1), s=(1,0,0) and u=(0,1,0), so m is
        // the identity and only the translation by (0,0,-5) remains.
        float m[] = {sx, ux, -fx, 0,
                sy, uy, -fy, 0,
                sz, uz, -fz, 0,
                0, 0, 0, 1};

        MatrixF.multiplyMM(mvMatrix.f, mvMatrix.f, m);
        MatrixF.translateM(mvMatrix.f, -eyeX, -eyeY, -eyeZ);
    }
}
