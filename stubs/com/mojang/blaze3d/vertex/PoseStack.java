/* Stand-in for Minecraft 1.18.2: PoseStack, with only the members the mod uses. */
package com.mojang.blaze3d.vertex;

import com.mojang.math.Quaternion;
import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of poses; each pose keeps its translation and scale (rotations are not tracked, nothing is drawn). */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new double[] {0, 0, 0, 1, 1, 1}); }

    public void m_85836_() { stack.push(stack.peek().clone()); }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped past its base");
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        double[] p = stack.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    public void m_85841_(float x, float y, float z) {
        double[] p = stack.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    public void m_85845_(Quaternion rotation) {}

    /** Where a point of the current pose lands on the screen (translation and scale only). */
    public double[] transform(double x, double y) {
        double[] p = stack.peek();
        return new double[] {p[0] + x * p[3], p[1] + y * p[4]};
    }
}
