/*
 * Draws an external OES texture as a quad that fills the viewport, using a shader program built
 * from two asset files. onCreate compiles the program and fills a native-order vertex buffer,
 * onChange sets the viewport, onDraw binds the texture and draws, and onDestroy deletes the
 * program. Each of these calls needs a current GL context on the calling thread, and onCreate must
 * run before onDraw.
 */
package com.talmerex.libvideoplayer;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.talmerex.libvideoplayer.utils.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLSurfaceRender {

    private       int         mProgram;
    protected     FloatBuffer mVertexBuffer;
    private final Context     context;

    public GLSurfaceRender(Context context) {
        this.context = context;
    }

    /**
     * Six vertices of five floats each: three for the clip-space position and two for texture
     * coordinates, together covering the viewport.
     */
    float[] vertices = new float[]{
            //             位置                                   UV
            -1.0f, 1.0f, 0.0f,  /*左上角*/ 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f,  /*右下角*/ 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f, /*左下角*/ 0.0f, 0.0f,

            -1.0f, 1.0f, 0.0f, /*左上角*/ 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, /*右下角*/ 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f, /*右上角*/ 1.0f, 1.0f
    };

    public void onChange(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onCreate() {
        String vertexShader = ShaderUtil.loadFromAssets("vertex_shaderv2.vsh", context.getResources());
        String fragShader = ShaderUtil.loadFromAssets("ybofragment_shader.fsh", context.getResources());
        //获取program
        mProgram = ShaderUtil.createProgram(vertexShader, fragShader);
        // Four bytes per float, in native byte order as GL expects for client-side arrays.
        ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        mVertexBuffer = buffer.asFloatBuffer();
        mVertexBuffer.put(vertices);
    }

    public void onDestroy() {
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        if (mVertexBuffer != null) {
            mVertexBuffer.clear();
        }
    }

    public void onDraw(int textureId) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);

        GLES20.glUseProgram(mProgram);
        // The put in onCreate leaves the position at the end, so it is reset before each attribute
        // pointer; position 3 is the first UV value.
        mVertexBuffer.position(0);
        // A stride of 20 bytes is five floats; attributes 0 and 1 must match the locations of the
        // shader's position and UV inputs.
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 20, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(0);
        mVertexBuffer.position(3);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 20, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 6);
        // Unbinds the texture so later GL calls do not change it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
