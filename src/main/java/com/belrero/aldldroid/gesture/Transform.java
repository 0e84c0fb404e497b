package com.belrero.aldldroid.gesture;

/**
 * A position with optional scale and rotation.
 */
public class Transform
{
	/**
	 * hasScale gates both Y and Z, while X has its own flag, hasScaleX.
	 */
	boolean hasRotation;
	boolean hasScale;
	boolean hasScaleX;

	float x;
	float y;
	float scaleX;
	float scaleY;
	float scaleZ;
	float rotation;

	/**
	 * Get the rotation, if any.
	 */
	public float getRotation()
	{
		// The stored rotation is kept when the flag is off; it is only masked when read.
		return !hasRotation ? 0.0f : rotation;
	}

	/**
	 * Get the X-axis scale factor. Defaults to 1 if there is no X scale.
	 */
	public float getScaleX()
	{
		return !hasScaleX ? 1.0f : scaleX;
	}

	/**
	 * Get the Y-axis scale factor. Defaults to 1 if there is no scale
	 * transform.
	 */
	public float getScaleY()
	{
		return !hasScale ? 1.0f : scaleY;
	}

	/**
	 * Get the Z-axis scale factor. Defaults to 1 if there is no scale
	 * transform.
	 */
	public float getScaleZ()
	{
		return !hasScale ? 1.0f : scaleZ;
	}

	/**
	 * Read the X component of the position transform.
	 *
	 * @return The X position.
	 */
	public float getX()
	{
		return x;
	}

	/**
	 * Read the Y component of the position transform.
	 *
	 * @return The Y position.
	 */
	public float getY()
	{
		return y;
	}

	/**
	 * Set the transform's position, scale and rotation. A scale of 0 is
	 * stored as 1.
	 *
	 * @param x
	 *            The new X position.
	 * @param y
	 *            The new Y position.
	 * @param scaleX
	 *            The X scaling factor.
	 * @param scaleY
	 *            The Y scaling factor.
	 * @param scaleZ
	 *            The Z scaling factor.
	 * @param rotation
	 *            The rotation.
	 */
	protected void setTransform(float x, float y, float scaleX, float scaleY, float scaleZ, float rotation)
	{
		// This leaves the flags untouched, so the getters keep reporting 1 or 0 for any factor
		// whose flag was not already set through setTransformWithFlags.
		this.x = x;
		this.y = y;
		// Only zero is replaced. -0.0f compares equal and is replaced too, while tiny nonzero
		// factors pass through unchanged.
		this.scaleX = scaleX == 0.0f ? 1.0f : scaleX;
		this.scaleY = scaleY == 0.0f ? 1.0f : scaleY;
		this.scaleZ = scaleZ == 0.0f ? 1.0f : scaleZ;
		this.rotation = rotation;
	}

	/**
	 * Set the transform's position and optional rotation and scale. A scale
	 * of 0 is stored as 1.
	 *
	 * @param x
	 *            The new X position.
	 * @param y
	 *            The new Y position.
	 * @param hasScaleX
	 *            Whether there is an X scaling factor.
	 * @param scaleX
	 *            The X scaling factor.
	 * @param hasScale
	 *            Whether there is a scaling factor.
	 * @param scaleY
	 *            The Y scaling factor.
	 * @param scaleZ
	 *            The Z scaling factor.
	 * @param hasRotation
	 *            Whether there is a rotation.
	 * @param rotation
	 *            The rotation.
	 */
	public void setTransformWithFlags(float x, float y,
	                                  boolean hasScaleX,
	                                  float scaleX,
	                                  boolean hasScale,
	                                  float scaleY,
	                                  float scaleZ,
	                                  boolean hasRotation,
	                                  float rotation)
	{
		this.x = x;
		this.y = y;
		// The flags only gate the getters. Factors and rotation are stored even when their flag is
		// false.
		this.hasScaleX = hasScaleX;
		this.scaleX = scaleX == 0.0f ? 1.0f : scaleX;
		this.hasScale = hasScale;
		this.scaleY = scaleY == 0.0f ? 1.0f : scaleY;
		this.scaleZ = scaleZ == 0.0f ? 1.0f : scaleZ;
		this.hasRotation = hasRotation;
		this.rotation = rotation;
	}
}
