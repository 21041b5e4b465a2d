package com.kb.Carrom3DFulla;

//
//	Shader handles used for the scenery background
//
class SceneShader
{
	// Handle to the linked GLSL program
    public int program;


    // Handles to the attributes defined in the shaders
    public int vertexPositionAttribute;
    public int textureCoordAttribute;

    // Handles to the uniforms defined in the shaders
    public int mvpMatrixUniform;
    public int texTransformUniform;
    public int samplerUniform;
    public int alphaUniform;
    public int colorUniform;
    public int color2Uniform;
    
    public SceneShader()
		{
	        // Zero is never a valid GL program name.
	        program = 0;
	        
	        // -1 is what OpenGL ES returns for a name not found in the linked program, so any
	        // handle left at -1 marks an attribute or uniform that was never looked up or does not
	        // exist.
	        vertexPositionAttribute = -1;
	        textureCoordAttribute = -1;
	        mvpMatrixUniform = -1;
	        texTransformUniform = -1;
	        samplerUniform = -1;
	        alphaUniform = -1;
	        colorUniform = -1;
	        color2Uniform = -1; 
		}
}
