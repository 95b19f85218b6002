/*
 * Describes a linked GL program: its id, the source it was built from, and arrays of its active
 * uniforms, samplers and vertex attributes. The order of these arrays defines the slot numbers
 * used by DrawCall and Renderer, and the name lookups return those slot indices. ProgramBuilder
 * collects entries in insertion order and copies them into arrays when the Program is built.
 */
package com.duanqu.qupai.gles;

import java.util.ArrayList;

public final class Program {

    public final int id;
    public final ProgramSource source;

    public final UniformInfo[] uniforms;
    public final SamplerInfo[] samplers;
    public final VertexAttribute[] attributes;

    Program(ProgramBuilder builder) {
        this.id = builder.programId;
        this.source = builder.source;
        this.uniforms = builder.uniforms();
        this.samplers = builder.samplers();
        this.attributes = builder.attributes();
    }

    /**
     * Linear search by exact name that returns the first matching slot, or -1 if there is none.
     * Callers must check for -1 before indexing with the result, and a null name throws.
     */
    public int samplerIndex(String name) {
        for (int i = 0; i < samplers.length; i++) {
            if (name.equals(samplers[i].name)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Same lookup as samplerIndex, run over the uniform slots.
     */
    public int uniformIndex(String name) {
        for (int i = 0; i < uniforms.length; i++) {
            if (name.equals(uniforms[i].name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup as samplerIndex, run over the attribute slots.
     */
    public int attributeIndex(String name) {
        for (int i = 0; i < attributes.length; i++) {
            if (name.equals(attributes[i].name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Serves as the HashMap key in ProgramCache. Equal sources share a cached program only if a
     * subclass overrides equals and hashCode, as ShaderSource does.
     */
    public static abstract class ProgramSource {
    }

    public static final class ProgramBuilder {

        int programId;

        ProgramSource source;

        private final ArrayList<SamplerInfo> samplers = new ArrayList<SamplerInfo>();

        private final ArrayList<UniformInfo> uniforms = new ArrayList<UniformInfo>();

        private final ArrayList<VertexAttribute> attributes = new ArrayList<VertexAttribute>();

        public ProgramBuilder setProgramId(int id) {
            this.programId = id;
            return this;
        }

        public ProgramBuilder setSource(ProgramSource source) {
            this.source = source;
            return this;
        }

        public ProgramBuilder addSampler(int location, int size, int type, String name) {
            samplers.add(new SamplerInfo(location, size, type, name));
            return this;
        }

        /**
         * Each call copies the current list into a new array.
         */
        SamplerInfo[] samplers() {
            return samplers.toArray(new SamplerInfo[0]);
        }

        public ProgramBuilder addUniform(int location, int size, int type, String name) {
            uniforms.add(new UniformInfo(location, size, type, name));
            return this;
        }

        UniformInfo[] uniforms() {
            return uniforms.toArray(new UniformInfo[0]);
        }

        public ProgramBuilder addAttribute(int location, int size, int type, String name) {
            attributes.add(new VertexAttribute(location, size, type, name));
            return this;
        }

        VertexAttribute[] attributes() {
            return attributes.toArray(new VertexAttribute[0]);
        }

        public Program build() {
            return new Program(this);
        }
    }
}
