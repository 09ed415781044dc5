package org.webrtc.ali;

import android.opengl.Matrix;

/**
 * 4x4 texture matrices (column-major, as OpenGL takes them).
 */
public class RendererCommon {
    /** Flips texture coordinates horizontally: x becomes 1 - x. */
    public static float[] horizontalFlipMatrix() {
        // Column-major, so the last column (1, 0, 0, 1) adds 1 after negating x. For example x =
        // 0.25 becomes 0.75.
        return new float[]{
                -1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                1, 0, 0, 1};
    }

    /** The product m1 * m2. */
    public static float[] multiplyMatrices(float[] m1, float[] m2) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, m1, 0, m2, 0);
        return result;
    }

    /** The matrix followed by a rotation of the texture about its centre by the given degrees. */
    public static float[] rotateTextureMatrix(float[] matrix, float degrees) {
        float[] rotation = new float[16];
        Matrix.setIdentityM(rotation, 0);
        // The steps apply to a coordinate in reverse order: shift the centre to the origin,
        // rotate, shift back. For example, 90 degrees maps (1, 0.5) to (0.5, 1).
        Matrix.translateM(rotation, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(rotation, 0, degrees, 0, 0, 1);
        Matrix.translateM(rotation, 0, -0.5f, -0.5f, 0);
        return multiplyMatrices(matrix, rotation);
    }
}
