// Stand-in for Minecraft 1.20.1's VertexConsumer, only what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A class here rather than the game's interface: it keeps every finished vertex. */
public class VertexConsumer {
    /** A vertex placed by its matrix, with its colour and packed light. */
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, int light) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private final Vector3f at = new Vector3f();
    private int r;
    private int g;
    private int b;
    private int a;
    private int light;

    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        matrix.transformPosition(x, y, z, at);
        return this;
    }

    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public VertexConsumer m_85969_(int light) {
        this.light = light;
        return this;
    }

    public void m_5752_() {
        vertices.add(new Vertex(at.x, at.y, at.z, r, g, b, a, light));
    }
}
