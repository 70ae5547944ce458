/*
 * Reads GLSL text from the app's assets and compiles and links a vertex and fragment pair into a
 * GLES 2.0 program handle. loadFromAssets returns the text, or null on any exception.
 * createProgram sends each source through loadShader, which turns a null source or a compile error
 * into 0. createProgram then returns 0 if either shader or the link fails.
 */
package com.talmerex.libvideoplayer.utils;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads shader sources from the assets and builds GL programs from them. Both calls must run with
 * a GL context current; a failure is logged and gives 0.
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    public static String loadFromAssets(String assetName, Resources resources) {
        try (InputStream in = resources.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            // Decoding all the bytes at once keeps multi-byte UTF-8 characters intact where they
            // cross a chunk boundary.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Log.e(TAG, "loadFromAssets " + assetName, e);
            return null;
        }
    }

    public static int createProgram(String vertexSrc, String fragSrc) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragSrc);
        if (vertex == 0 || fragment == 0) {
            // GL ignores glDeleteShader(0), so deleting both handles is harmless when only one
            // shader failed.
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Once attached, the shaders are only flagged for deletion and stay alive until the
        // program is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            // Deleting the program also frees both attached shaders, which were already flagged
            // for deletion.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String src) {
        // A null source from loadFromAssets counts as a failed shader here, not as an error thrown
        // by GL.
        if (src == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == GLES20.GL_FALSE) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
