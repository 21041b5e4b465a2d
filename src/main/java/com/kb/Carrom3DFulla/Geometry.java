package com.kb.Carrom3DFulla;

/**
 * A shared static staging area. A subclass fills these arrays and then calls CreateMesh.
 */
public class Geometry {
	public static int[] meshFaces = null;
	public static int[] meshVertices = null;
	public static int[] meshNormals = null;
	public static int[] meshTexCoords = null;
	public static int[] meshColors = null;
	public static Mesh CreateMesh() {
        return Mesh.Construct(Geometry.meshVertices, Geometry.meshNormals, Geometry.meshTexCoords, Geometry.meshColors, Geometry.meshFaces);
	}  
	
	/**
	 * Vertices are packed as x, y, z float bits. x values beyond ±100 are pushed outward by
	 * maxHalfHexWidth. z values beyond ±130 move by 2·halfHexDiff, and all other z values move by
	 * halfHexDiff away from 0.
	 */
	protected static void TranslateVertsForScalingHex(int[] meshVerts, float maxHalfHexWidth, float halfHexDiff) {
		for(int i=0; i<meshVerts.length; i+=3) {		
			
			float thisV = Float.intBitsToFloat(meshVerts[i]);
			if(thisV < -100.0f)
				thisV -= maxHalfHexWidth;
			else if(thisV > 100.0f)
				thisV += maxHalfHexWidth;
					
			meshVerts[i] = Float.floatToIntBits(thisV);
			
			thisV = Float.intBitsToFloat(meshVerts[i+2]);
			if(thisV < -130.0f)
				thisV -= 2.0f * halfHexDiff;
			else if(thisV < 0.0f)
				thisV -= halfHexDiff;
			else if(thisV > 130.0f)
				thisV += 2.0f * halfHexDiff;
			else
				thisV += halfHexDiff;					
			meshVerts[i+2] = Float.floatToIntBits(thisV);	
		}
	}
	
	/**
	 * The array length must be a multiple of 3. x values beyond ±100 are pushed outward by
	 * maxHalfWidth. Every z value moves by halfLengthDiff away from 0, and z = 0 counts as
	 * positive.
	 */
	protected static void TranslateVertsForScalingRegular(int[] meshVerts, float maxHalfWidth, float halfLengthDiff) {
		for(int i=0; i<meshVerts.length; i+=3) {		
			
			float thisV = Float.intBitsToFloat(meshVerts[i]);
			if(thisV < -100.0f)
				thisV -= maxHalfWidth;
			else if(thisV > 100.0f)
				thisV += maxHalfWidth;
					
			meshVerts[i] = Float.floatToIntBits(thisV);
			
			thisV = Float.intBitsToFloat(meshVerts[i+2]);
			if(thisV < 0.0f)
				thisV -= halfLengthDiff;
			else
				thisV += halfLengthDiff;								
			meshVerts[i+2] = Float.floatToIntBits(thisV);	
		}
	}
}
