/*
 * Turns Java arrays into direct buffers in native byte order, the layout native calls read, and
 * converts degrees to radians.
 */
package com.norlavik.hdskinseditorforminecraftpe.minecraftskinrender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Utils {

	static FloatBuffer toFloatBuffer(float[] arr) {
		// Four bytes per float, so an array of 3 floats allocates 12 bytes.
		ByteBuffer b = ByteBuffer.allocateDirect(arr.length * 4);
		b.order(ByteOrder.nativeOrder());
		FloatBuffer fb = b.asFloatBuffer();
		fb.put(arr);
		// Rewinding after put lets readers start at the first element instead of past the end.
		fb.position(0);
		return fb;
	}

	static ShortBuffer toShortBuffer(short[] arr) {
		ByteBuffer b = ByteBuffer.allocateDirect(arr.length * 2);
		b.order(ByteOrder.nativeOrder());
		ShortBuffer sb = b.asShortBuffer();
		sb.put(arr);
		sb.position(0);
		return sb;
	}

	/**
	 * degree to radian
	 */
	public static float d2r(float deg) {
		// Example: 90 degrees gives 90 × π / 180 ≈ 1.5708.
		return deg * (float) Math.PI / 180f;
	}

}
