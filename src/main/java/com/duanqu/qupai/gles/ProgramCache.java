/*
 * Compiles and links GL programs from ShaderSource descriptions read from the asset store, and
 * keeps each result by its source. On a cache miss, getProgram calls buildProgram, which joins the
 * defines and asset text for each stage, compiles and links them, then reads the active uniforms
 * and attributes into a ProgramBuilder. All calls need a current GL context. clear only empties
 * the map and deletes no GL programs.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES11Ext.GL_SAMPLER_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.gles.Program.ProgramBuilder;
import com.duanqu.qupai.gles.Program.ProgramSource;
import com.duanqu.qupai.util.ReaderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

public final class ProgramCache {

    /**
     * Keyed by source equality, so two separately built ShaderSources with the same defines and
     * URIs hit one entry.
     */
    private final HashMap<ProgramSource, Program> programCache = new HashMap<ProgramSource, Program>();

    private final AssetManager assets;

    public ProgramCache(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * A failed build throws before put, so nothing is cached and the next call tries again.
     */
    public Program getProgram(ProgramSource source) throws ShaderException, IOException {
        Program prog = programCache.get(source);
        if (prog == null) {
            prog = buildProgram(source);
            programCache.put(source, prog);
        }
        return prog;
    }

    public void clear() {
        programCache.clear();
    }

    private Program buildProgram(ProgramSource source) throws ShaderException, IOException {
        // Only ShaderSource is handled; any other ProgramSource throws.
        if (!(source instanceof ShaderSource)) {
            throw new UnsupportedOperationException();
        }

        ShaderSource shaderSource = (ShaderSource) source;
        // Both stages begin with the same #define block, followed by each asset's text in the
        // order its URI was added.
        String vertexSource = shaderSource.getDefines(), fragmentSource = shaderSource.getDefines();

        for (Uri uri : shaderSource.getUris(GL_VERTEX_SHADER)) {
            vertexSource += readAsset(uri);
        }
        for (Uri uri : shaderSource.getUris(GL_FRAGMENT_SHADER)) {
            fragmentSource += readAsset(uri);
        }

        // If compiling or linking fails, the ShaderException passes through getProgram uncaught
        // and nothing is cached.
        int programId = compileProgram(vertexSource, fragmentSource);

        ProgramBuilder builder = new ProgramBuilder().setProgramId(programId).setSource(source);
        readUniforms(programId, builder);
        readAttributes(programId, builder);
        return builder.build();
    }

    /**
     * Sorts each active uniform into the uniform or sampler slots by its GL type. The loop index
     * is the active-uniform index, not a location, so the location is looked up by name.
     */
    private static void readUniforms(int programId, ProgramBuilder builder) {
        int[] uniformCount = new int[1];
        int[] uniformMaxNameLength = new int[1];

        glGetProgramiv(programId, GL_ACTIVE_UNIFORMS, uniformCount, 0);
        glGetProgramiv(programId, GL_ACTIVE_UNIFORM_MAX_LENGTH, uniformMaxNameLength, 0);

        int c = uniformCount[0];

        // Sized for the longest name including its terminator. length[0] receives the written
        // length without the terminator, so the String below holds only the name.
        byte[] nameBuffer = new byte[uniformMaxNameLength[0]];
        int[] length = new int[1];
        int[] size = new int[1];
        int[] type = new int[1];

        for (int i = 0; i < c; i++) {
            glGetActiveUniform(programId, i, nameBuffer.length, length, 0, size, 0, type, 0, nameBuffer, 0);

            String uniformName = new String(nameBuffer, 0, length[0], Charset.forName("US-ASCII"));

            int uniformLocation = glGetUniformLocation(programId, uniformName);

            // Float scalars, vectors and matrices become uniforms; 2D, cube and external OES
            // samplers become samplers. Any other type, such as int or bool, throws, so a shader
            // that uses one cannot be loaded.
            switch (type[0]) {
                case GL_FLOAT:      // float
                case GL_FLOAT_VEC2: // vec2
                case GL_FLOAT_VEC3: // vec3
                case GL_FLOAT_VEC4: // vec4
                case GL_FLOAT_MAT2: // mat2
                case GL_FLOAT_MAT3: // mat3
                case GL_FLOAT_MAT4: // mat4
                    builder.addUniform(uniformLocation, size[0], type[0], uniformName);
                    break;
                case GL_SAMPLER_2D:      // sampler2D
                case GL_SAMPLER_CUBE:    // samplerCube
                case GL_SAMPLER_EXTERNAL_OES: // samplerExternalOES
                    builder.addSampler(uniformLocation, size[0], type[0], uniformName);
                    break;
                default:
                    throw new UnsupportedOperationException("unsupported uniform type: " + type[0]);
            }
        }

    }

    /**
     * Records each active attribute with the location assigned at link time. Active-index order
     * becomes the attribute slot order in DrawCall.
     */
    private static void readAttributes(int programId, ProgramBuilder builder) {
        int[] attributeCount = new int[1];
        int[] attributeMaxNameLength = new int[1];

        glGetProgramiv(programId, GL_ACTIVE_ATTRIBUTES, attributeCount, 0);
        glGetProgramiv(programId, GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, attributeMaxNameLength, 0);

        int c = attributeCount[0];

        byte[] nameBuffer = new byte[attributeMaxNameLength[0]];
        int[] length = new int[1];
        int[] size = new int[1];
        int[] type = new int[1];

        for (int i = 0; i < c; i++) {
            glGetActiveAttrib(programId, i, nameBuffer.length, length, 0, size, 0, type, 0, nameBuffer, 0);

            String attributeName = new String(nameBuffer, 0, length[0], Charset.forName("US-ASCII"));
            int uniformLocation = glGetAttribLocation(programId, attributeName);

            builder.addAttribute(uniformLocation, size[0], type[0], attributeName);
        }
    }

    /**
     * The ids start at 0, so the finally block deletes only shaders that were created. Deleting
     * them after the link is allowed, because a shader attached to a program is only flagged for
     * deletion until the program is deleted.
     */
    private static int compileProgram(String vertexSource, String fragmentSource) throws ShaderException {
        int vertexShaderId = 0;
        int fragmentShaderId = 0;

        try {
            vertexShaderId   = compileShader(GL_VERTEX_SHADER, vertexSource);
            fragmentShaderId = compileShader(GL_FRAGMENT_SHADER, fragmentSource);

            return linkProgram(vertexShaderId, fragmentShaderId);
        } finally {
            if (vertexShaderId != 0) {
                glDeleteShader(vertexShaderId);
            }
            if (fragmentShaderId != 0) {
                glDeleteShader(fragmentShaderId);
            }
        }
    }

    /**
     * On link failure the program is deleted, and its info log becomes the message with
     * GL_LINK_STATUS as the code; no source is attached.
     */
    private static int linkProgram(int vertexShaderId, int fragmentShaderId) throws ShaderException {
        int programId = glCreateProgram();

        glAttachShader(programId, vertexShaderId);

        glAttachShader(programId, fragmentShaderId);

        glLinkProgram(programId);

        int[] status = new int[1];

        glGetProgramiv(programId, GL_LINK_STATUS, status, 0);
        if (GL_TRUE != status[0]) {
            String infoLog = glGetProgramInfoLog(programId);
            glDeleteProgram(programId);
            throw new ShaderException(infoLog, GL_LINK_STATUS);
        }
        return programId;
    }

    /**
     * On compile failure the shader is deleted before the throw, and the full stage source,
     * defines included, is kept on the exception.
     */
    private static int compileShader(int type, String source) throws ShaderException {
        int shader = glCreateShader(type);

        glShaderSource(shader, source);

        glCompileShader(shader);

        int[] status = new int[1];

        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);

        if (GL_TRUE != status[0]) {
            String infoLog = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new ShaderException(infoLog, GL_COMPILE_STATUS, source);
        }

        return shader;
    }

    /**
     * The asset path joins the URI host and path, so host "shaders" with path "/a.glsl" opens
     * "shaders/a.glsl". The reader uses the platform default charset. A failure to close is only
     * logged, so it never replaces the read result or a read exception.
     */
    private String readAsset(Uri uri) throws IOException {
        String fullPath = uri.getHost() + uri.getPath();
        InputStream is = assets.open(fullPath);
        InputStreamReader r = new InputStreamReader(is);
        try {
            return ReaderUtils.readToString(r);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                Log.e("ShaderCache", "failed to close asset: " + fullPath, ex);
            }
        }
    }
}
