// Stand-in for Mojang's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose()), new Matrix3f(last().normal()))); }
    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }
    /**
     * Normals get only the signs of the factors; Mojang's stack applies the inverse scale to them
     * for non-uniform scales.
     */
    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); last().normal().scale(Math.signum(x), Math.signum(y), Math.signum(z)); }
    public void mulPose(Quaternionf q) { last().pose().rotate(q); last().normal().rotate(q); }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
