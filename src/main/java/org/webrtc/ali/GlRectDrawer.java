/*
 * Draws one texture over a viewport rectangle with OpenGL ES 2, either an external OES texture or
 * an ordinary 2D texture. Each kind gets its own program, built on its first draw in the GL
 * context current on the calling thread and kept until release; both share one vertex shader that
 * multiplies texture coordinates by the caller's matrix. Every draw binds the static quad buffers,
 * draws a four-vertex triangle strip, then unbinds the texture and disables the attribute arrays.
 */
package org.webrtc.ali;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport, its coordinates transformed by a texture matrix:
 * c(...) an OES (external) texture, d(...) a 2D texture.
 */
public class GlRectDrawer {
    /**
     * in_tc is a vec4 fed from two floats, so z defaults to 0 and w to 1, which lets the 4x4
     * texMatrix apply translations such as the one in RendererCommon.horizontalFlipMatrix.
     */
    private static final String VERTEX_SHADER = "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 interp_tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  interp_tc = (texMatrix * in_tc).xy;\n"
            + "}\n";
    /**
     * The SAMPLER token is replaced below with samplerExternalOES or sampler2D, so both fragment
     * shaders share this body.
     */
    private static final String FRAGMENT_SHADER_BODY = "precision mediump float;\n"
            + "varying vec2 interp_tc;\n"
            + "uniform SAMPLER tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex, interp_tc);\n"
            + "}\n";
    /**
     * External textures need this extension directive, and GLSL requires it before any other
     * statement, so it is prepended to the body.
     */
    private static final String FRAGMENT_SHADER_OES = "#extension GL_OES_EGL_image_external : require\n"
            + FRAGMENT_SHADER_BODY.replace("SAMPLER", "samplerExternalOES");
    private static final String FRAGMENT_SHADER_2D = FRAGMENT_SHADER_BODY.replace("SAMPLER", "sampler2D");

    /**
     * Corners in strip order bottom-left, bottom-right, top-left, top-right, so the four-vertex
     * triangle strip covers the whole viewport from -1 to 1 in clip space.
     */
    private static final FloatBuffer FULL_RECTANGLE = floatBuffer(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * Texture coordinates paired with those corners: (0,0) at bottom-left to (1,1) at top-right,
     * before texMatrix is applied.
     */
    private static final FloatBuffer FULL_RECTANGLE_TEX = floatBuffer(0, 0, 1, 0, 0, 1, 1, 1);

    private int oesProgram = 0;
    private int rgbProgram = 0;

    /** Draws an OES texture. frameWidth and frameHeight are the texture's size. */
    public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (oesProgram == 0) {
            oesProgram = createProgram(FRAGMENT_SHADER_OES);
        }
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    /** Draws a 2D texture. frameWidth and frameHeight are the texture's size. */
    public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
                        int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (rgbProgram == 0) {
            rgbProgram = createProgram(FRAGMENT_SHADER_2D);
        }
        draw(rgbProgram, GLES20.GL_TEXTURE_2D, textureId, texMatrix,
                viewportX, viewportY, viewportWidth, viewportHeight);
    }

    /** Deletes the programs; call on the thread of the context they were made in. */
    public void release() {
        if (oesProgram != 0) {
            GLES20.glDeleteProgram(oesProgram);
            oesProgram = 0;
        }
        if (rgbProgram != 0) {
            GLES20.glDeleteProgram(rgbProgram);
            rgbProgram = 0;
        }
    }

    private static void draw(int program, int target, int textureId, float[] texMatrix,
                             int x, int y, int width, int height) {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        // The sampler reads texture unit 0, the unit made active just before the texture is bound
        // below.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        int position = GLES20.glGetAttribLocation(program, "in_pos");
        int texCoord = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEX);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glViewport(x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinding the texture and disabling the arrays leaves no state from this draw for other
        // GL code on the same context.
        GLES20.glBindTexture(target, 0);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static int createProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float... values) {
        // GL reads client arrays from native memory, so the buffer must be direct and in native
        // byte order; at 4 bytes per float, 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes glVertexAttribPointer read from the first float.
        buffer.put(values).position(0);
        return buffer;
    }
}
