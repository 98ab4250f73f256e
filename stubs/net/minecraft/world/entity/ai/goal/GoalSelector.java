/* Stand-in for Minecraft 1.18.2: GoalSelector, with only the members the mod uses. */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    /** Which running goal holds each flag. */
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    /** addGoal. */
    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    /** removeGoal: stopped first if running. */
    public void m_25363_(Goal goal) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_26015_() == goal) {
                if (w.m_7620_()) w.m_8041_();
                goals.remove(w);
                locks.values().removeIf(held -> held == w);
            }
        }
    }

    /** getAvailableGoals. */
    public Set<WrappedGoal> m_148105_() { return goals; }

    /** tick: stop goals that can't go on, start usable ones whose flags are free or held by a lower priority, tick the running. */
    public void m_25373_() {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_7620_() && !w.m_8045_()) {
                w.m_8041_();
                locks.values().removeIf(held -> held == w);
            }
        }
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_7620_() || !goals.contains(w)) continue;
            boolean free = true;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal held = locks.get(f);
                if (held != null && !held.m_26002_(w)) free = false;
            }
            if (!free || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal held = locks.get(f);
                if (held != null) {
                    held.m_8041_();
                    locks.values().removeIf(h -> h == held);
                }
                locks.put(f, w);
            }
            w.m_8056_();
        }
        for (WrappedGoal w : new ArrayList<>(goals)) if (w.m_7620_()) w.m_8037_();
    }
}
