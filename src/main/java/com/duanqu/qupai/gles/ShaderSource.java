/*
 * Value key that describes a shader program as a block of #define lines plus ordered asset URIs
 * for the vertex and fragment stages. ProgramCache puts the defines at the start of each stage,
 * appends the assets in order, and uses equals and hashCode to reuse compiled programs. The built
 * source keeps the builder's URI lists rather than copies, so the builder must not be changed
 * after build.
 */
package com.duanqu.qupai.gles;

import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_VERTEX_SHADER;

import android.net.Uri;

import java.util.ArrayList;

public final class ShaderSource extends Program.ProgramSource {

    private final String defines;
    private final ArrayList<Uri> vertexUris;
    private final ArrayList<Uri> fragmentUris;

    ShaderSource(ShaderSourceBuilder builder) {
        defines = builder.buildDefines();
        vertexUris = builder.vertexUris;
        fragmentUris = builder.fragmentUris;
    }

    public String getDefines() {
        return defines;
    }

    /**
     * Returns the live list for the stage; any other type value throws IllegalArgumentException.
     */
    public ArrayList<Uri> getUris(int type) {
        switch (type) {
            case GL_VERTEX_SHADER:
                return vertexUris;
            case GL_FRAGMENT_SHADER:
                return fragmentUris;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShaderSource) {
            ShaderSource that = (ShaderSource) obj;
            return this.defines.equals(that.defines) &&
                    this.vertexUris.equals(that.vertexUris) &&
                    this.fragmentUris.equals(that.fragmentUris);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal sources always hash alike.
        return defines.hashCode() ^ vertexUris.hashCode() ^ fragmentUris.hashCode();
    }

    public static final class ShaderSourceBuilder {

        private final ArrayList<String> defines = new ArrayList<String>();
        private ArrayList<Uri> vertexUris = new ArrayList<Uri>();
        private ArrayList<Uri> fragmentUris = new ArrayList<Uri>();

        /**
         * define("MAX", "4") adds a "#define MAX 4" line; lines keep the order of the calls.
         */
        public ShaderSourceBuilder define(String name, String value) {
            defines.add(name + " " + value);
            return this;
        }

        /**
         * Returns an empty string when nothing was defined, so each stage then starts with its
         * first asset.
         */
        String buildDefines() {
            StringBuilder sb = new StringBuilder();
            for (String def : defines) {
                sb.append("#define ").append(def).append("\n");
            }
            return sb.toString();
        }

        public ShaderSourceBuilder addVertexUri(Uri uri) {
            vertexUris.add(uri);
            return this;
        }


        public ShaderSourceBuilder addFragmentUri(Uri uri) {
            fragmentUris.add(uri);
            return this;
        }

        public Program.ProgramSource build() {
            return new ShaderSource(this);
        }
    }
}
