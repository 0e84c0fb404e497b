package com.belrero.aldldroid.gesture;

/**
 * Pointer positions of a touch gesture, with values derived from the first
 * two pointers.
 */
public class PointerTrail
{
	/** The pointer positions comprising the trail */
		private final float[] xs = new float[20];
		private final float[] ys = new float[20];
		private final float[] pressures = new float[20];
		private final int[] ids = new int[20];
		private int count;
		private float meanX;
		private float meanY;
		private float meanZ;
		private float spanX;
		private float spanY;
		private float magnitude;
		private float magnitudeSquared;
		private float angle;
		private boolean closed;
		private int source;
		private boolean hasPair;
		private boolean magnitudeDone;
		private boolean magnitudeCached;
		private boolean angleDone;
		long timestamp;

		/**
		 * Load a trail from touch descriptors
		 */
		static void load(final PointerTrail trail,
		                 int count,
		                 float[] xs,
		                 float[] ys,
		                 float[] pressures,
		                 int[] ids,
		                 int source,
		                 boolean closed,
		                 long timestamp)
		{
			// count must be at most 20, or the fixed arrays overflow. With count 0 the inputs
			// still need an entry at index 0 for the single-pointer fallback.
			trail.timestamp = timestamp;
			trail.source = source;
			trail.count = count;
			for (int a = 0; a < count; a++) {
				trail.xs[a] = xs[a];
				trail.ys[a] = ys[a];
				trail.pressures[a] = pressures[a];
				trail.ids[a] = ids[a];
			}

			trail.closed = closed;

			// Only the first two pointers feed the derived values. For xs 100 and 140, meanX is
			// 120 and spanX is 40.
			trail.hasPair = trail.count >= 2;
			if (trail.hasPair) {
				trail.meanX = (xs[0] + xs[1]) * 0.5f;
				trail.meanY = (ys[0] + ys[1]) * 0.5f;
				trail.meanZ = (pressures[0] + pressures[1]) * 0.5f;
				trail.spanX = Math.abs(xs[1] - xs[0]);
				trail.spanY = Math.abs(ys[1] - ys[0]);
			} else {
				trail.meanX = xs[0];
				trail.meanY = ys[0];
				trail.meanZ = pressures[0];
				trail.spanY = 0.0f;
				trail.spanX = 0.0f;
			}

			// Clearing the flags makes angle and magnitude recompute for the newly loaded
			// pointers.
			trail.angleDone = trail.magnitudeDone = trail.magnitudeCached = false;
		}

		/**
		 * Read the timestamp.
		 *
		 * @return The timestamp.
		 */
		public long getTimestamp()
		{
			return timestamp;
		}

		/**
		 * Compute the angle of a two-finger trail.
		 *
		 * @return The angle, in radians, of the vector from the first to the
		 * second finger, or 0, if less than two fingers are present.
		 */
		public float getAngle()
		{
			// The angle is cached until the next load. The result is in radians, within [-pi, pi].
			if (!angleDone) {
				if (hasPair)
					angle = (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
				else
					angle = 0.0f;
				angleDone = true;
			}
			return angle;
		}

		/**
		 * Compute the magnitude of a trail, if any.
		 *
		 * The magnitude is the hypotenuse of a right triangle of the two
		 * x/y pointers of the gesture (if any).
		 *
		 * @return The magnitude, or 0, if less than two fingers are present.
		 */
		public float getMagnitude()
		{
			if (!magnitudeDone) {
				if (!hasPair) {
					magnitude = 0.0f;
				} else {
					if (!magnitudeCached) {
						if (hasPair)
							magnitudeSquared = spanX * spanX + spanY * spanY;
						else
							magnitudeSquared = 0.0f;
						magnitudeCached = true;
					}
					if (0.0f == magnitudeSquared)
						this.magnitude = 0.0f;
					else {
						// fast integer square root
						int a, b, r, t;
						// Fixed point: the square gets 8 fractional bits, so its integer root has
						// 4, hence the divide by 16. Spans 3 and 4 give 25, t = 6400, r = 80, and
						// a magnitude of 5.0. The root is rounded down to a multiple of 1/16.
						t = (int) (magnitudeSquared * (1 << 8));
						b = (1 << 15);
						r = 0;
						for (int i = 15; i >= 0; i--) {
							a = ((r << 1) + b) << i;
							if (t >= a) {
								r += b;
								t = t - a;
							}
							b >>= 1;
						}
						this.magnitude = r / (float) (1 << 4);
					}

					// never underestimate, upsizing if necessary
					if (magnitude < spanX)
						magnitude = spanX;
					if (magnitude < spanY)
						magnitude = spanY;
				}

				magnitudeDone = true;
			}
			return magnitude;
		}

		/**
		 * For a two finger gesture, computes the span on the Y axis.
		 *
		 * @return The Y axis span, or 0, if less than two fingers are present.
		 */
		public float getSpanY()
		{
			return hasPair ? spanY : 0.0f;
		}

		/**
		 * For a two finger gesture, computes the span on the X axis.
		 *
		 * @return The X axis span, or 0, if less than two fingers are present.
		 */
		public float getSpanX()
		{
			return hasPair ? spanX : 0.0f;
		}

		/**
		 * Read the mean X coordinate of the first two fingers, or the X
		 * coordinate of the only finger.
		 *
		 * @return The mean X coordinate.
		 */
		public float getMeanX()
		{
			return meanX;
		}

		/**
		 * Read the mean Y coordinate of the first two fingers, or the Y
		 * coordinate of the only finger.
		 *
		 * @return The mean Y coordinate.
		 */
		public float getMeanY()
		{
			return meanY;
		}

		/**
		 * Determine if this pointer trail has been closed.
		 *
		 * @return true If this trail was loaded as closed.
		 */
		public boolean isClosed()
		{
			return closed;
		}

		/**
		 * Checks whether two fingers are present.
		 *
		 * @return true If a two finger motion is present.
		 */
		public boolean hasPair()
		{
			return hasPair;
		}

		/**
		 * Copies all state from another trail.
		 */
		public void copyFrom(PointerTrail from)
		{
			// The cache flags are copied with the values, so the copy returns the same angle and
			// magnitude without recomputing. Only the first count pointers are copied; later slots
			// keep their old data.
			count = from.count;
			for (int a = 0; a < count; a++) {
				xs[a] = from.xs[a];
				ys[a] = from.ys[a];
				pressures[a] = from.pressures[a];
				ids[a] = from.ids[a];
			}
			meanX = from.meanX;
			meanY = from.meanY;
			meanZ = from.meanZ;

			spanX = from.spanX;
			spanY = from.spanY;
			magnitude = from.magnitude;
			magnitudeSquared = from.magnitudeSquared;
			angle = from.angle;

			closed = from.closed;
			source = from.source;
			hasPair = from.hasPair;
			magnitudeDone = from.magnitudeDone;
			magnitudeCached = from.magnitudeCached;
			angleDone = from.angleDone;

			timestamp = from.timestamp;
		}
}
