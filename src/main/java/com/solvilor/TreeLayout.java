/*
 * Places any keyed family graph on a grid. It first builds a child index, then walks outwards from
 * the focus breadth-first to give each reachable key a row. Rows are placed starting at the
 * focus's row, one side at a time, so each row lines up with kin that already have positions.
 * Finally the positions are shifted so the focus sits at zero, and each position becomes a card's
 * left edge and top.
 */
package com.solvilor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lays out a pedigree: the dragon the chart is about sits on row 0, each generation back
 * one row further up, each generation forwards one row further down.
 *
 * Each card wants the average position of its already placed kin; a row is sorted by that,
 * cards are pushed right only as much as they must to keep from overlapping, and then the
 * whole row moves back by its average push.
 */
public final class TreeLayout {

    /** Where one card goes, relative to the focus. */
    public record Spot(int x, int y) {}

    private TreeLayout() {}

    /**
     * @param parents who is parent to whom, over any keys at all
     * @param focus the dragon the chart is about
     * @return every key that joined the chart, with its spot
     */
    public static <K> Map<K, Spot> layout(Map<K, List<K>> parents, K focus,
            int cardWidth, int cardHeight, int gapX, int gapY) {
        Map<K, List<K>> children = new HashMap<>();
        parents.forEach((child, list) -> {
            // A parent that is not itself a key in parents gets no children entry and never joins
            // the chart.
            for (K parent : list) if (parents.containsKey(parent)) {
                children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
            }
        });

        // Rows: negative above the dragon, positive below, walked in from the focus itself.
        Map<K, Integer> level = new LinkedHashMap<>();
        Deque<K> queue = new ArrayDeque<>();
        level.put(focus, 0);
        queue.add(focus);
        while (!queue.isEmpty()) {
            K at = queue.remove();
            for (K parent : parents.getOrDefault(at, List.of())) {
                // putIfAbsent keeps the first row a key reaches, so a key reachable several ways
                // sits on the row of its shortest path; keys never reached are left out.
                if (parents.containsKey(parent) && level.putIfAbsent(parent, level.get(at) - 1) == null) queue.add(parent);
            }
            for (K child : children.getOrDefault(at, List.of())) {
                if (level.putIfAbsent(child, level.get(at) + 1) == null) queue.add(child);
            }
        }

        TreeMap<Integer, List<K>> rows = new TreeMap<>();
        level.forEach((id, row) -> rows.computeIfAbsent(row, r -> new ArrayList<>()).add(id));

        Map<K, Double> x = new HashMap<>();
        int step = cardWidth + gapX;
        // The dragon's own row goes first, then each side outwards, so every row is placed
        // after the kin it lines up with.
        List<Integer> order = new ArrayList<>();
        order.add(0);
        // With rows -2 to 2 the order is 0, -1, -2, 1, 2.
        order.addAll(rows.headMap(0, false).descendingKeySet());
        order.addAll(rows.tailMap(0, false).keySet());
        for (int row : order) {
            List<K> members = rows.get(row);
            Map<K, Double> wanted = new HashMap<>();
            for (K id : members) {
                // Rows above line up with their children and rows below with their parents; on row
                // 0 nothing is placed yet, so every card wants 0.
                List<K> linked = row < 0 ? children.getOrDefault(id, List.of()) : parents.getOrDefault(id, List.of());
                wanted.put(id, linked.stream().filter(x::containsKey).mapToDouble(x::get).average().orElse(0.0));
            }
            members.sort(Comparator.comparingDouble(wanted::get));

            double[] placed = new double[members.size()];
            double drift = 0.0;
            for (int i = 0; i < placed.length; i++) {
                double want = wanted.get(members.get(i));
                // With step 100 and wants of 0, 0 and 50, the cards go to 0, 100 and 200, for a
                // total push of 250; subtracting 250/3 gives about -83, 17 and 117.
                placed[i] = i == 0 ? want : Math.max(want, placed[i - 1] + step);
                drift += placed[i] - want;
            }
            // The row takes its share of the drift, back under the middle of its kin.
            for (int i = 0; i < placed.length; i++) x.put(members.get(i), placed[i] - drift / placed.length);
        }

        Map<K, Spot> spots = new LinkedHashMap<>();
        // The focus always has a position because row 0 is placed first; subtracting half a card
        // width turns each centre into a left edge, and row -2 with height 40 and gap 20 gives y =
        // -120.
        double middle = x.get(focus);
        level.forEach((id, row) -> spots.put(id, new Spot(
                (int) Math.round(x.get(id) - middle) - cardWidth / 2, row * (cardHeight + gapY))));
        return spots;
    }
}
