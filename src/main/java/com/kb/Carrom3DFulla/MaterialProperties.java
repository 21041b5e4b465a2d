package com.kb.Carrom3DFulla;

/**
 * Lighting material of a table part: ambient, diffuse and specular RGBA colours and a shininess.
 */
public class MaterialProperties
{
	/**
	 * The constructor keeps the given arrays, not copies, so changing an array changes the
	 * material.
	 */
	public float[] ambient, diffuse, specular;
	public float shininess;
	
	public MaterialProperties(float[] amb, float[] diff, float[] spec, float shine)
	{
		ambient = amb;
		diffuse = diff;
		specular = spec;
		shininess = shine;
	}
}
