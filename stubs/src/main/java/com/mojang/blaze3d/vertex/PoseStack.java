// Stand-in for blaze3d's PoseStack: a stack of 2D translate-and-scale transforms, so recorded texts carry screen positions.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[]{0, 0, 1, 1});
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** popPose */
    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        // The z argument is ignored here, unlike the game, whose matrix also moves and scales
        // depth.
        float[] t = stack.peek();
        t[0] += x * t[2];
        t[1] += y * t[3];
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        float[] t = stack.peek();
        t[2] *= x;
        t[3] *= y;
    }

    /** Where a local point lands on the screen. */
    public float[] apply(float x, float y) {
        float[] t = stack.peek();
        return new float[]{t[0] + x * t[2], t[1] + y * t[3]};
    }
}
