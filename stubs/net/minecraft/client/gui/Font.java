/* Stand-in for Minecraft 1.18.2: Font, with only the members the mod uses. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The game font's widths; nothing is drawn, but the text asked for is remembered, a frame at a time. */
public class Font {
    public final int f_92710_ = 9;
    private List<String> frame = new ArrayList<>();
    private List<String> lastFrame = List.of();

    /** Starts drawing a frame. */
    public void beginFrame() { frame = new ArrayList<>(); }

    /** Ends the frame: its text becomes {@link #lastFrame()}. */
    public void endFrame() { lastFrame = frame; }

    /** The text drawn in the last finished frame, one entry per draw call, each with the screen spot
     *  it was drawn at ("text  @x,y"), so a user can point the mouse at it. */
    public List<String> lastFrame() { return lastFrame; }

    public static int width(char c) {
        if ("!'.,:;i|".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" It[]\"()*{}".indexOf(c) >= 0) return 4;
        if ("<>fk".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return 6;
    }

    public int m_92895_(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += width(text.charAt(i));
        return w;
    }

    /** The longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += width(text.charAt(i));
            if (w > width) return text.substring(0, i);
        }
        return text;
    }

    /** Word-wraps the text to the width; a word longer than a line is cut. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String row = "";
            for (String word : para.split(" ", -1)) {
                String joined = row.isEmpty() ? word : row + " " + word;
                if (m_92895_(joined) <= width) { row = joined; continue; }
                if (!row.isEmpty()) rows.add(new Line(row));
                row = word;
                while (m_92895_(row) > width && row.length() > 1) {
                    String head = m_92834_(row, width);
                    if (head.isEmpty()) head = row.substring(0, 1);
                    rows.add(new Line(head));
                    row = row.substring(head.length());
                }
            }
            rows.add(new Line(row));
        }
        return rows;
    }

    public int m_92883_(PoseStack pose, String text, float x, float y, int colour) {
        double[] at = pose.transform(x, y);
        if (!text.isEmpty()) frame.add(text + "  @" + Math.round(at[0]) + "," + Math.round(at[1]));
        return (int) x + m_92895_(text);
    }

    public int m_92750_(PoseStack pose, String text, float x, float y, int colour) { return m_92883_(pose, text, x, y, colour); }

    public int m_92877_(PoseStack pose, FormattedCharSequence text, float x, float y, int colour) {
        return m_92883_(pose, text instanceof Line line ? line.text : "", x, y, colour);
    }

    /** A row of plain text, as split hands it out. */
    private record Line(String text) implements FormattedCharSequence {}
}
