// Stand-in for Mojang's PoseStack (blaze3d), not the real game: a stack of joml matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Each pose keeps only a position matrix, without the normal matrix that Mojang's PoseStack.Pose
 * also carries, so scale and mulPose change positions alone.
 */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
