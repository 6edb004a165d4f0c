/*
 * Models a tile edge as stakes that each mark a position and the color that follows it, and scores
 * how well two edges match by walking both stake lists together, adding each shared slice's color
 * difference times its length.
 */
package com.bravotec.mosaic.engine;

import com.bravotec.mosaic.BitmapUtils;
import com.bravotec.util.Collections;
import com.bravotec.util.Equality;
import com.bravotec.util.Strings;

import java.util.ArrayList;

public class Edge {
    /**
     * Kept in order of position; edgeDistance treats stake k's followingColor as the color running
     * from its position up to stake k+1's.
     */
    public ArrayList<Stake> stakes = new ArrayList<Stake>();
    public int length = 1;

    @Override
    public String toString() {
        return "edge(" + Strings.commaSeparate(stakes) + ")";
    }

    public Edge() {
    }

    public Edge(final Stake... s) {
        this.stakes = Collections.arrayList(s);
    }

    /**
     * used to compute distance between two edges
     * @param e1 edge 1
     * @param e2 edge 2
     * @param anglePonderation weight of the angle difference (not used)
     * @return distance between edges
     */
    protected static float edgeDistance(Edge e1, Edge e2, float anglePonderation) {
        int N = e1.stakes.size();
        int M = e2.stakes.size();
        float result = 0f;

        // compute the distances between the stroke as if they were adjacent (along a tile edge)
        if (N < 2 || M < 2) {
            // An edge with fewer than two stakes has no segment to compare, so the distance is 0.
            result = 0f;
        } else if (N == 2 && M == 2) {
            // a single color segment on each edge: compare those colors only
            result = BitmapUtils.rgbDistanceInt(e1.stakes.get(0).followingColor, e2.stakes.get(0).followingColor);
        } else {
            // Merge walk: pos is the end of the last measured slice, n and m index the current
            // segment on each edge, and a side stops advancing once its index reaches its last
            // stake.
            float distance = 0f;
            float pos = 0;

            int n = 0;
            int color1 = e1.stakes.get(n).followingColor;
            boolean n_end = false;

            int m = 0;
            int color2 = e2.stakes.get(m).followingColor;
            boolean m_end = false;

            // Example: stakes at 0, 0.5, 1 with colors A, B and stakes at 0, 1 with color C give
            // d(A,C)·0.5 + d(B,C)·0.5; the last stake's color is read but never weighted.
            while (!n_end || !m_end) {
                float new_pos;
                if (n_end)
                    new_pos = e2.stakes.get(m + 1).position;
                else if (m_end)
                    new_pos = e1.stakes.get(n + 1).position;
                else
                    new_pos = Math.min(e1.stakes.get(n + 1).position, e2.stakes.get(m + 1).position);
                // Positions within 0.001 count as the same stake, so near-equal boundaries on both
                // edges advance in the same step instead of leaving a sliver.
                boolean flip1 = !n_end && Equality.approxEqual(new_pos, e1.stakes.get(n + 1).position, 0.001f);
                boolean flip2 = !m_end && Equality.approxEqual(new_pos, e2.stakes.get(m + 1).position, 0.001f);
                distance += BitmapUtils.rgbDistanceInt(color1, color2) * (new_pos - pos);
                if (!n_end && flip1) {
                    ++n;
                    color1 = e1.stakes.get(n).followingColor;
                    n_end = n == e1.stakes.size() - 1;
                }
                if (!m_end && flip2) {
                    ++m;
                    color2 = e2.stakes.get(m).followingColor;
                    m_end = (m == e2.stakes.size() - 1);
                }
                pos = new_pos;
            }
            result = distance;
        }

        return result;
    }

    /**
     * One boundary on an edge: its position along the edge, an optional angle, and the color of
     * the segment that starts here.
     */
    public static class Stake {
        public float position;
        public Float angle = null; // may be null
        public int followingColor;

        public Stake(float position, Float angle, int followingColor) {
            this.position = position;
            this.angle = angle;
            this.followingColor = followingColor;
        }

        @Override
        public String toString() {
            return "(" + position + ", " + angle + ", " + BitmapUtils.colorToString(followingColor) + ')';
        }
    }

    public enum Location {TOP, RIGHT, BOTTOM, LEFT}
}
