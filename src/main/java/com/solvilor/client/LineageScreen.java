/*
 * Shows a dragon family tree sent as NBT and lets the player browse it, read text pages, pick two
 * dragons for breeding predictions and rename dragons or bloodlines. Tree and page data arrive
 * through show and showPage; every other view is asked for through Network.request, and the screen
 * changes only when the reply arrives. The tree is drawn in world units from TreeLayout spots, and
 * originX/originY with zoom map them to screen pixels. Rendering, hit-testing and
 * zoom-about-cursor all use that same mapping. Predictor picks are static, so they outlive both
 * the tree shown and the screen itself.
 */
package com.solvilor.client;

import com.solvilor.Alleles;
import com.solvilor.Genome;
import com.solvilor.LineageData;
import com.solvilor.Network;
import com.solvilor.Recessive;
import com.solvilor.TreeLayout;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntityType;

/** The whole viewer on one screen: a pannable family tree with a live model on every card, plus the journal,
 * memorials, bloodlines, the breeding predictor and the renamer.
 *
 * <p>Panning: LMB-drag (ignored as a click once it has moved), WASD and arrows pan 40 screen px per press,
 * scroll zooms about the cursor, {@code F} or {@code C} re-fits the whole family, {@code H} returns to the
 * starting dragon and Backspace goes back. */
public class LineageScreen extends Screen {
    /**
     * Card and gap sizes are world units, which zoom scales; TOP and BOTTOM are the fixed
     * screen-pixel heights of the header and footer bars, and the tree is only usable in the strip
     * between them.
     */
    private static final int CARD_W = 172, CARD_H = 112, GAP_X = 22, GAP_Y = 46, PORTRAIT = 46, TOP = 50, BOTTOM = 18;
    private static final int BACKGROUND = 0xFF0E151C, GRID = 0xFF16212B, BAR = 0xFF0A1016, LINE = 0xFF6E8792,
            ALIVE_FILL = 0xFF1E303B, DEAD_FILL = 0xFF23272D, FOCUS_FILL = 0xFF27404D, GOLD = 0xFFD9B26F,
            DEAD_BORDER = 0xFF8C807C, ALPHA_BORDER = 0xFFE58A3A, LEGEND_BORDER = 0xFFFFE070,
            ELDER_BORDER = 0xFFB9C4CC, TITLE = 0xF2E8D8, DETAIL = 0xC8D0D4, FADED = 0x8796A0,
            GOOD = 0xB5CFB0, BAD = 0xD9B3AB, RARE = 0xE7B8FF, HEADING = 0xF2E8D8;
    /** Constant yaw for every card model. */
    private static final float MODEL_ANGLE = 35f;

    /**
     * Records of the tree now shown, keyed by id and kept in node order; rebuilt from scratch by
     * every show call.
     */
    private final Map<UUID, LineageData.Record> people = new LinkedHashMap<>();
    /**
     * Generation number per dragon as sent with each node; the readers fall back to 1 when an id
     * is missing.
     */
    private final Map<UUID, Integer> generations = new HashMap<>();
    /**
     * Model previews are built lazily in drawModel and are dropped on every show so that a new
     * tree never reuses another tree's models.
     */
    private final Map<UUID, ModelPreview> previews = new HashMap<>();
    /**
     * Top-left corner of each card in world units, produced by TreeLayout for the current focus.
     */
    private Map<UUID, TreeLayout.Spot> spots = Map.of();
    /**
     * Root of the tree now shown; it stays null until the first tree arrives, and render draws
     * only the background until then.
     */
    private UUID focus;
    /**
     * Root of the first tree this screen received; it is never reassigned afterwards, so Home
     * always leads back there.
     */
    @Nullable private UUID home;
    /**
     * Earlier roots, most recent first, capped at 50 entries.
     */
    private final Deque<UUID> history = new ArrayDeque<>();
    /**
     * Set by goBack just before its request so that the show call which follows does not push the
     * current root back onto history.
     */
    private boolean goingBack;

    // World->screen: sx = originX + spot.x * zoom.
    private double panX, panY;
    /**
     * Zoom is world-to-screen scale; the pan values above are screen-pixel offsets from the base
     * origin that originX/originY define.
     */
    private double zoom = 1;
    /**
     * Mouse travel, in screen pixels, since the last left press; a release counts as a card tap
     * only when this is 3 or less.
     */
    private double dragged;

    /**
     * Text page now shown in place of the tree, or null when the tree is shown; most input
     * handlers branch on this first.
     */
    @Nullable private CompoundTag page;
    /**
     * The three wrapped lists are parallel: entry i of each holds the row, its colour and whether
     * a rule is drawn under it.
     */
    private final List<FormattedCharSequence> wrapped = new ArrayList<>();
    private final List<Integer> wrappedColour = new ArrayList<>();
    private final List<Boolean> wrappedHeading = new ArrayList<>();
    /**
     * Index of the first wrapped row shown; scrollPage keeps it between 0 and rows minus rows per
     * page.
     */
    private int pageScroll;

    /**
     * Enum order sets the left-to-right order of the tab bar; action tabs open the name box over
     * the tree instead of showing a page.
     */
    private enum Tab {
        TREE("Tree", false), JOURNAL("Journal", false), MEMORIAL("Memorial", false),
        BLOODLINES("Bloodlines", false), PREDICT("Predictor", false),
        RENAME("Rename", true), BLOODLINE("Name bloodline", true);
        final String label;
        final boolean action;
        Tab(String label, boolean action) { this.label = label; this.action = action; }
    }
    private Tab tab = Tab.TREE;      // what is being shown / read
    /**
     * A page reply shows under whichever tab was asked for last, so a slow reply is labelled by
     * the latest click.
     */
    private Tab asked = Tab.TREE;    // what the bar last asked for; becomes the shown tab once its page arrives
    /** The two dragons picked for the predictor; kept across trees. */
    private static final List<LineageData.Record> PICKED = new ArrayList<>();
    /**
     * All-zero id sent in request slots that take no dragon.
     */
    private static final UUID NOBODY = new UUID(0, 0);

    @Nullable private EditBox nameBox;
    /**
     * Chooses whether Enter saves the text as the bloodline name or as the dragon name.
     */
    private boolean namingBloodline;

    public LineageScreen() { super(new TextComponent("Lineage")); }

    /**
     * Takes a tree reply: it records navigation history, rebuilds the records, generations and
     * layout, closes any page and fits the view. Moving to a different root pushes the old one,
     * unless the move came from goBack.
     */
    void show(CompoundTag tree) {
        // Reads the Root id from the reply; this becomes the new focus.
        UUID next = tree.m_128342_("Root");
        if (this.focus != null && !this.focus.equals(next) && !goingBack) {
            history.push(this.focus);
            while (history.size() > 50) history.removeLast();
        }
        goingBack = false;
        // Only the first tree ever received sets home.
        if (home == null) home = next;
        this.people.clear();
        this.generations.clear();
        this.previews.clear();
        // Parent lists keyed by child, in node order, are the input TreeLayout needs; a parent
        // that is null is left out, so a founder has an empty list.
        LinkedHashMap<UUID, List<UUID>> parents = new LinkedHashMap<>();
        ListTag nodes = tree.m_128437_("Nodes", 10);
        for (int i = 0; i < nodes.size(); i++) {
            CompoundTag n = nodes.m_128728_(i);
            LineageData.Record r = LineageData.Record.load(n);
            this.people.put(r.id, r);
            this.generations.put(r.id, n.m_128451_("Generation"));
            List<UUID> ps = new ArrayList<>();
            if (r.parentA != null) ps.add(r.parentA);
            if (r.parentB != null) ps.add(r.parentB);
            parents.put(r.id, ps);
        }
        this.focus = next;
        // The layout is computed once per tree; panning and zooming never change spots, only the
        // mapping to the screen.
        this.spots = TreeLayout.layout(parents, this.focus, CARD_W, CARD_H, GAP_X, GAP_Y);
        this.page = null;
        this.tab = Tab.TREE;
        // Before the screen has a size this returns early, and m_7856_ refits later because page
        // has just been cleared.
        fitFamily();
    }

    /** Fits the whole family into view at a readable zoom. */
    private void fitFamily() {
        // Resetting first leaves a sane view (centred origin, zoom 1) whenever the early return is
        // taken.
        panX = 0;
        panY = 0;
        zoom = 1;
        // A width of 0 means the screen has no size yet, so no fit can be computed.
        if (spots.isEmpty() || f_96543_ == 0) return;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (TreeLayout.Spot s : spots.values()) {
            minX = Math.min(minX, s.x());
            minY = Math.min(minY, s.y());
            maxX = Math.max(maxX, s.x() + CARD_W);
            maxY = Math.max(maxY, s.y() + CARD_H);
        }
        // A 10-px margin on each side, and the same within the usable strip, which is height minus
        // both bars.
        double availW = f_96543_ - 20;
        double availH = f_96544_ - TOP - BOTTOM - 20;
        // The zoom that fits both axes, limited to the range 0.33 to 1 so that small families are
        // not blown up. Example: a 600x400 family on a 480x300 screen gives min(460/600, 212/400),
        // which is 0.53.
        zoom = Math.max(0.33, Math.min(1.0, Math.min(availW / (maxX - minX), availH / (maxY - minY))));
        // Centre the bounding box in the strip between the top and bottom bars.
        double cx = (minX + maxX) / 2.0 * zoom, cy = (minY + maxY) / 2.0 * zoom;
        panX = -cx;
        // Solves originY + cy = strip middle, with originY = height * 0.55 + panY. For a height of
        // 300 the strip middle is (50 + 300 - 18) / 2 = 166 and the base is 165, so panY = 1 - cy.
        // panX = -cx centres horizontally because originX is width / 2 + panX.
        panY = (TOP + f_96544_ - BOTTOM) / 2.0 - f_96544_ * 0.55 - cy;
    }

    /**
     * Takes a page reply; it is also called locally for the predictor help page.
     */
    void showPage(CompoundTag p) {
        this.page = p;
        this.pageScroll = 0;
        this.tab = this.asked;
        wrapPage();
    }

    /** Pre-wraps the current page for the current width. Heading lines get a blank line before them and a rule
     * drawn under their last row. */
    private void wrapPage() {
        wrapped.clear();
        wrappedColour.clear();
        wrappedHeading.clear();
        // No font means the screen is not initialised yet; m_7856_ calls this again once it is.
        if (page == null || f_96547_ == null) return;
        // Never narrower than 100 px, even on very small screens.
        int width = Math.max(100, pageWidth());
        ListTag ls = page.m_128437_("Lines", 10);
        for (int i = 0; i < ls.size(); i++) {
            CompoundTag ln = ls.m_128728_(i);
            int col = ln.m_128451_("Colour");
            // Only lines in the HEADING colour that do not start with a space count as headings,
            // so an indented line in that colour is body text.
            boolean heading = col == HEADING && !ln.m_128461_("Text").startsWith(" ");
            // The empty row spaces headings from the text above them; it is skipped for the very
            // first line so pages do not open with a blank row.
            if (heading && i > 0) addWrapped(FormattedCharSequence.f_13691_, col, false);
            List<FormattedCharSequence> rows = f_96547_.m_92923_(new TextComponent(ln.m_128461_("Text")), width);
            // The rule goes under the last row only, so a heading that wraps over two rows is
            // underlined once.
            for (int r = 0; r < rows.size(); r++) addWrapped(rows.get(r), col, heading && r == rows.size() - 1);
        }
    }

    private void addWrapped(FormattedCharSequence s, int colour, boolean underline) {
        wrapped.add(s);
        wrappedColour.add(colour);
        wrappedHeading.add(underline);
    }

    /**
     * Text column width: screen width minus 60, but never more than 560 px; pageLeft centres it.
     */
    private int pageWidth() { return Math.min(f_96543_ - 60, 560); }
    private int pageLeft() { return (f_96543_ - pageWidth()) / 2; }
    /**
     * Usable strip minus 16 px of padding, divided by the 11-px row height. Example: a height of
     * 300 gives (300 - 50 - 18 - 16) / 11 = 19 rows. It is never below 1, so the scroll limits
     * stay valid.
     */
    private int linesPerPage() { return Math.max(1, (f_96544_ - TOP - BOTTOM - 16) / 11); }

    private record Button(int x, int y, int w, int h) {
        /**
         * Half-open rectangle: the right and bottom edges are outside the button.
         */
        boolean over(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** Tab button rectangles are derived from the enum order so drawing and hit-testing can't disagree. */
    private Button tabButton(Tab wanted) {
        // Tabs start 12 px from the left; each is its label width plus 12 px of padding, with 3 px
        // between tabs, in a 15-px row at y 30.
        int x = 12;
        for (Tab t : Tab.values()) {
            int w = f_96547_.m_92895_(t.label) + 12;
            if (t == wanted) return new Button(x, 30, w, 15);
            x += w + 3;
        }
        // Never reached, because wanted is always one of Tab.values().
        throw new IllegalStateException();
    }

    /**
     * Back sits 12 px from the right edge; Home and the clear-picks icon are placed to its left,
     * each one measured from the previous button.
     */
    private Button backButton() {
        String label = "< Back";
        int w = f_96547_.m_92895_(label) + 10;
        return new Button(f_96543_ - w - 12, 8, w, 15);
    }

    private Button homeButton() {
        Button back = backButton();
        int w = f_96547_.m_92895_("Home") + 10;
        return new Button(back.x - w - 4, 8, w, 15);
    }

    /** Small x icon that clears the predictor picks. Sits to the left of Home so the two can't overlap. */
    private Button clearPicksButton() {
        Button home = homeButton();
        return new Button(home.x - 14 - 4, 8, 14, 15);
    }

    private void drawButton(PoseStack pose, Button b, String label, boolean selected, boolean enabled, boolean hot, boolean action) {
        // The edge colour checks in this order: disabled, then selected, then hovered, then action
        // tab, then plain; so a disabled button never lights up on hover.
        int edge = !enabled ? 0xFF3A464E : selected ? GOLD : hot ? 0xFFB0C4CE : action ? 0xFF7A6A4A : 0xFF4D606B;
        int fill = selected ? 0xFF2E4654 : hot && enabled ? 0xFF22343F : 0xFF16222A;
        m_93172_(pose, b.x, b.y, b.x + b.w, b.y + b.h, edge);
        m_93172_(pose, b.x + 1, b.y + 1, b.x + b.w - 1, b.y + b.h - 1, fill);
        int colour = !enabled ? 0x5A666E : selected ? TITLE : action ? 0xE0C890 : DETAIL;
        f_96547_.m_92883_(pose, label, b.x + (b.w - f_96547_.m_92895_(label)) / 2f, b.y + 4, colour);
    }

    /**
     * Switches view: the tree and the name box change at once, while network tabs only set asked
     * and send a request, leaving the current view until showPage arrives. Any open name box is
     * closed first.
     */
    private boolean useTab(Tab which) {
        nameDone();
        this.asked = which;
        switch (which) {
            case TREE -> {
                this.page = null;
                this.tab = Tab.TREE;
            }
            case JOURNAL -> Network.request(Network.Ask.COLLECTION, NOBODY, NOBODY);
            case MEMORIAL -> Network.request(Network.Ask.MEMORIAL, NOBODY, NOBODY);
            case BLOODLINES -> Network.request(Network.Ask.BLOODLINES, NOBODY, NOBODY);
            case PREDICT -> {
                // With both dragons picked the server is asked for a prediction. Otherwise a help
                // page is built locally and shown at once, and it lists the first pick if there is
                // one.
                if (PICKED.size() == 2) {
                    Network.request(Network.Ask.PREDICT, PICKED.get(0).id, PICKED.get(1).id);
                } else {
                    CompoundTag help = new CompoundTag();
                    help.m_128359_("Title", "Predictor");
                    ListTag ls = new ListTag();
                    ls.add(line("Pick two dragons to see what their babies could be like.", HEADING));
                    ls.add(line("Go to the Tree and right-click two cards. They can be from different trees: pick one, "
                            + "open another dragon's tree with the book, and pick the second there.", DETAIL));
                    ls.add(line("Picked so far: " + (PICKED.isEmpty() ? "nobody" : PICKED.get(0).name), FADED));
                    help.m_128365_("Lines", ls);
                    showPage(help);
                }
            }
            // Naming happens over the tree, so any page is dropped. The box is centred, limited to
            // 32 characters, filled with the current bloodline or name of the focused dragon,
            // added as a widget and given focus.
            case RENAME, BLOODLINE -> {
                this.page = null;
                this.tab = Tab.TREE;
                this.namingBloodline = which == Tab.BLOODLINE;
                LineageData.Record r = people.get(focus);
                nameBox = new EditBox(f_96547_, f_96543_ / 2 - 100, f_96544_ / 2 - 8, 200, 20, new TextComponent("Name"));
                nameBox.m_94199_(32);
                nameBox.m_94144_(namingBloodline ? r.bloodline : r.name);
                m_142416_(nameBox);
                m_7522_(nameBox);
                nameBox.m_94178_(true);
            }
        }
        return true;
    }

    /**
     * One page line in the Text/Colour form that wrapPage reads.
     */
    private static CompoundTag line(String text, int colour) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Text", text);
        t.m_128405_("Colour", colour);
        return t;
    }

    /**
     * The popped root is requested, and goingBack stops the matching show call from pushing the
     * current root back on, so repeated Back presses walk down the stack.
     */
    private void goBack() {
        if (history.isEmpty()) return;
        goingBack = true;
        Network.request(Network.Ask.TREE, history.pop(), NOBODY);
    }

    /**
     * Requests the home tree, or only refits when home is already the focus, because no reply
     * would change anything.
     */
    private void goHome() {
        if (home == null) return;
        if (!home.equals(focus)) Network.request(Network.Ask.TREE, home, NOBODY);
        else fitFamily();
    }

    @Override
    protected void m_7856_() {
        nameBox = null;
        wrapPage();
        if (page == null) fitFamily();
    }

    private void nameDone() {
        if (nameBox != null) m_169411_(nameBox);
        nameBox = null;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (nameBox != null) {
            // Escape cancels the name box, and Enter or keypad Enter sends the new name for the
            // focused dragon; either way the box is removed.
            if (key == 256) { nameDone(); return true; }
            if (key == 257 || key == 335) {
                Network.rename(focus, namingBloodline, nameBox.m_94155_());
                nameDone();
                return true;
            }
            return super.m_7933_(key, scan, mods);
        }
        if (page != null) {
            // Up/W and Down/S move one row; PageUp/PageDown move a screen, and Space also moves a
            // screen down.
            int step = switch (key) {
                case 265, 87 -> -1;
                case 264, 83 -> 1;
                case 266 -> -linesPerPage();
                case 267, 32 -> linesPerPage();
                default -> 0;
            };
            if (step != 0) { scrollPage(step); return true; }
            // Backspace on a page goes back to the tree, not to the previous tree.
            if (key == 259) { useTab(Tab.TREE); return true; }
            return super.m_7933_(key, scan, mods);
        }
        double pan = 40; // screen pixels per key press
        switch (key) {
            // A positive pan moves the tree down or right, so Up and W bring higher cards into
            // view.
            case 265, 87 -> panY += pan;
            case 264, 83 -> panY -= pan;
            case 263, 65 -> panX += pan;
            case 262, 68 -> panX -= pan;
            // Keyboard zoom is about the screen centre, using the same single step as one scroll
            // notch.
            case 61, 334 -> zoomAt(f_96543_ / 2.0, f_96544_ / 2.0, 1);
            case 45, 333 -> zoomAt(f_96543_ / 2.0, f_96544_ / 2.0, -1);
            case 70, 67 -> fitFamily();
            case 72, 268 -> goHome();
            case 259 -> goBack();
            default -> { return super.m_7933_(key, scan, mods); }
        }
        return true;
    }

    private double originX() { return f_96543_ / 2.0 + panX; }
    /**
     * The origin sits 55% of the way down so that a tree at pan 0 starts a little below the
     * middle.
     */
    private double originY() { return f_96544_ * 0.55 + panY; }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        m_93172_(pose, 0, 0, f_96543_, f_96544_, BACKGROUND);
        // Nothing is drawn until a tree has arrived and its root is among the loaded records.
        if (focus == null || !people.containsKey(focus)) return;

        if (page != null) {
            drawPage(pose);
            drawFrame(pose, mouseX, mouseY, page.m_128461_("Title"), "Scroll or arrows: read   Backspace: tree   Esc: close");
            return;
        }

        drawGrid(pose);
        pose.m_85836_();
        // Lines and cards are drawn in world units under this translate-and-scale; the pop below
        // must match this push.
        pose.m_85837_(originX(), originY(), 0);
        pose.m_85841_((float) zoom, (float) zoom, 1);
        drawLines(pose);
        // Hover is off while naming, and only applies inside the strip, so the bars never pick a
        // card underneath.
        UUID hover = nameBox == null && mouseY > TOP && mouseY < f_96544_ - BOTTOM ? cardAt(mouseX, mouseY) : null;
        spots.forEach((id, s) -> {
            if (visible(s)) drawCard(pose, id, s, id.equals(hover));
        });
        pose.m_85849_();

        // Models are drawn after popping the matrix, in screen space, each clipped to its portrait.
        spots.forEach((id, s) -> {
            // The scissor in drawModel works in screen pixels, so models are drawn only after the
            // world transform has been popped.
            if (visible(s)) drawModel(id, s);
        });

        drawFrame(pose, mouseX, mouseY, people.get(focus).name + "'s family",
                "Drag: move   Scroll: zoom   Click: centre   Right-click: compare   F: fit");

        if (nameBox != null) {
            pose.m_85836_();
            // Raised to depth 350, above the bars at 300, so the name dialog covers the chrome as
            // well.
            pose.m_85837_(0, 0, 350);
            m_93172_(pose, f_96543_ / 2 - 110, f_96544_ / 2 - 30, f_96543_ / 2 + 110, f_96544_ / 2 + 20, GOLD);
            m_93172_(pose, f_96543_ / 2 - 109, f_96544_ / 2 - 29, f_96543_ / 2 + 109, f_96544_ / 2 + 19, 0xFF0B1218);
            f_96547_.m_92883_(pose, (namingBloodline ? "Bloodline name" : "Dragon name") + "  (Enter saves, Esc cancels)",
                    f_96543_ / 2f - 100, f_96544_ / 2f - 22, TITLE);
            // super.m_6305_ draws the added widgets, which here is the name box, inside the raised
            // layer.
            super.m_6305_(pose, mouseX, mouseY, partialTick);
            pose.m_85849_();
        } else if (hover != null) {
            m_96597_(pose, details(hover), mouseX, mouseY);
        }
    }

    private void drawGrid(PoseStack pose) {
        // Grid dots are spaced 40 world units apart but never closer than 12 px; floorMod keeps
        // the first dot at or after 0 so the grid moves with the pan.
        int step = (int) Math.max(12, 40 * zoom);
        int ox = Math.floorMod((long) originX(), step), oy = Math.floorMod((long) originY(), step);
        for (int x = ox; x < f_96543_; x += step) {
            for (int y = oy + TOP; y < f_96544_ - BOTTOM; y += step) {
                m_93172_(pose, x, y, x + 1, y + 1, GRID);
            }
        }
    }

    private void drawPage(PoseStack pose) {
        // Page text starts at y 58, below the header, with 11-px rows from pageScroll on.
        int left = pageLeft(), top = 58, perPage = linesPerPage();
        for (int i = pageScroll; i < wrapped.size() && i < pageScroll + perPage; i++) {
            int y = top + (i - pageScroll) * 11;
            boolean underline = wrappedHeading.get(i);
            f_96547_.m_92877_(pose, wrapped.get(i), left, y, wrappedColour.get(i));
            if (underline) m_93172_(pose, left, y + 9, left + pageWidth(), y + 10, 0x55D9B26F);
        }
        if (wrapped.size() > perPage) {
            int bar = left + pageWidth() + 10, height = perPage * 11;
            m_93172_(pose, bar, top, bar + 3, top + height, 0xFF1C2A33);
            // The thumb is proportional to the share of rows visible but at least 12 px. Example:
            // 40 rows at 19 per page gives a height of 209, a thumb of 99 and a travel of 110 over
            // 21 scroll steps.
            int thumb = Math.max(12, height * perPage / wrapped.size());
            int thumbY = top + (height - thumb) * pageScroll / Math.max(1, wrapped.size() - perPage);
            m_93172_(pose, bar, thumbY, bar + 3, thumbY + thumb, GOLD);
        }
    }

    private void drawFrame(PoseStack pose, int mouseX, int mouseY, String title, String hint) {
        // Chrome raised above the tree.
        pose.m_85836_();
        // Drawn at depth 300 so the bars and buttons cover cards that scroll under them.
        pose.m_85837_(0, 0, 300);
        m_93172_(pose, 0, 0, f_96543_, TOP, BAR);
        m_93172_(pose, 0, TOP - 1, f_96543_, TOP, 0x66D9B26F);
        m_93172_(pose, 0, f_96544_ - BOTTOM, f_96543_, f_96544_, BAR);

        pose.m_85836_();
        pose.m_85837_(12, 8, 0);
        pose.m_85841_(1.5f, 1.5f, 1f);
        // The title is drawn at 1.5x, so its clip width is divided by 1.5, leaving 230 screen px
        // on the right for the buttons.
        f_96547_.m_92883_(pose, f_96547_.m_92834_(title, (int) ((f_96543_ - 230) / 1.5)), 0, 0, TITLE);
        pose.m_85849_();

        for (Tab t : Tab.values()) {
            Button b = tabButton(t);
            // Action tabs are enabled only over the tree with a loaded focus, which is the same
            // rule m_6375_ enforces on clicks.
            boolean available = !t.action || page == null && people.containsKey(focus);
            drawButton(pose, b, t.label, t == tab && !t.action, available, b.over(mouseX, mouseY), t.action);
        }
        Button back = backButton(), home = homeButton();
        drawButton(pose, back, "< Back", false, page != null || !history.isEmpty(), back.over(mouseX, mouseY), false);
        drawButton(pose, home, "Home", false, homeEnabled(), home.over(mouseX, mouseY), false);

        if (!PICKED.isEmpty()) {
            String note = "Compare: " + PICKED.get(0).name + (PICKED.size() > 1 ? " x " + PICKED.get(1).name : " + ?");
            Button anchor = tabButton(Tab.BLOODLINE);
            // The compare note is right-aligned but never placed left of the last tab plus 10 px;
            // when that would push it past the right margin it is skipped, while the clear icon is
            // still drawn.
            int nx = Math.max(anchor.x + anchor.w + 10, f_96543_ - 12 - f_96547_.m_92895_(note));
            if (nx + f_96547_.m_92895_(note) <= f_96543_ - 4) f_96547_.m_92883_(pose, note, nx, 34, RARE);
            Button clear = clearPicksButton();
            drawButton(pose, clear, "x", false, true, clear.over(mouseX, mouseY), false);
        }
        f_96547_.m_92883_(pose, f_96547_.m_92834_(hint, f_96543_ - 24), 12, f_96544_ - 13, FADED);
        pose.m_85849_();
    }

    /**
     * Home is enabled when it would change something: a different root, or a page to leave.
     */
    private boolean homeEnabled() { return home != null && (!home.equals(focus) || page != null); }

    /**
     * Culls in screen space against the usable strip: a card is drawn if any part of it overlaps
     * the area between the bars.
     */
    private boolean visible(TreeLayout.Spot s) {
        double sx = originX() + s.x() * zoom, sy = originY() + s.y() * zoom;
        return sx < f_96543_ && sy < f_96544_ - BOTTOM && sx + CARD_W * zoom > 0 && sy + CARD_H * zoom > TOP;
    }

    private void drawLines(PoseStack pose) {
        // Orthogonal elbows with a per-child bus offset so siblings don't draw over each other.
        int n = 0;
        for (Map.Entry<UUID, TreeLayout.Spot> e : spots.entrySet()) {
            LineageData.Record child = people.get(e.getKey());
            TreeLayout.Spot c = e.getValue();
            int cx = c.x() + CARD_W / 2;
            int bus = c.y() - GAP_Y / 2 + (n++ % 3 - 1) * 6;
            boolean any = false;
            for (UUID p : new UUID[]{child.parentA, child.parentB}) {
                TreeLayout.Spot s = p == null ? null : spots.get(p);
                // Only parents that have a spot and sit above the child are joined; other links
                // are not drawn.
                if (s == null || s.y() >= c.y()) continue;
                int px = s.x() + CARD_W / 2;
                m_93172_(pose, px - 1, s.y() + CARD_H, px + 1, bus, LINE);
                m_93172_(pose, Math.min(px, cx) - 1, bus - 1, Math.max(px, cx) + 1, bus + 1, LINE);
                any = true;
            }
            // The drop into the child is drawn only when at least one parent line reached its bus.
            if (any) m_93172_(pose, cx - 1, bus, cx + 1, c.y(), LINE);
        }
    }

    /**
     * Border priority: dead, then an extra starting with LEGENDARY, then one starting with Alpha,
     * then one containing Elder, then the default gold.
     */
    private int border(LineageData.Record r) {
        if (r.dead) return DEAD_BORDER;
        if (r.extra.startsWith("LEGENDARY")) return LEGEND_BORDER;
        if (r.extra.startsWith("Alpha")) return ALPHA_BORDER;
        if (r.extra.contains("Elder")) return ELDER_BORDER;
        return GOLD;
    }

    private void drawCard(PoseStack pose, UUID id, TreeLayout.Spot s, boolean hover) {
        LineageData.Record r = people.get(id);
        int x = s.x(), y = s.y();
        boolean isFocus = id.equals(focus);
        int border = border(r);
        // The focused card gets a 2-px border, and hover turns the border white while keeping the
        // thickness.
        int thick = isFocus ? 2 : 1;
        if (hover) border = 0xFFFFFFFF;
        m_93172_(pose, x - thick, y - thick, x + CARD_W + thick, y + CARD_H + thick, border);
        m_93172_(pose, x, y, x + CARD_W, y + CARD_H, r.dead ? DEAD_FILL : isFocus ? FOCUS_FILL : ALIVE_FILL);

        // Portrait frame behind the model.
        m_93172_(pose, x + 5, y + 5, x + 5 + PORTRAIT + 6, y + 5 + PORTRAIT + 6, r.dead ? 0xFF1B1E22 : 0xFF15232C);

        // The text column starts right of the portrait frame, and tw is the width left before a
        // 6-px right margin; each text line is clipped to it.
        int tx = x + PORTRAIT + 18, tw = x + CARD_W - 6 - tx;
        f_96547_.m_92883_(pose, f_96547_.m_92834_(r.name, tw), tx, y + 7, r.dead ? BAD : TITLE);
        String sub = "Gen " + generations.getOrDefault(id, 1) + "  " + species(r);
        f_96547_.m_92883_(pose, f_96547_.m_92834_(sub, tw), tx, y + 18, FADED);
        if (!r.bloodline.isEmpty())
            f_96547_.m_92883_(pose, f_96547_.m_92834_(r.bloodline, tw), tx, y + 29, GOLD);

        CompoundTag a = r.alleles;
        // Stat bars appear only once Alleles.decided reports the genes as set; two columns of 78
        // px, with SIZE taken from Alleles.size rather than a stored field.
        if (Alleles.decided(a)) {
            int bar = 78;
            statBar(pose, x + 6, y + 61, "HP", a.m_128457_("Health"), bar);
            statBar(pose, x + 10 + bar, y + 61, "DMG", a.m_128457_("Damage"), bar);
            statBar(pose, x + 6, y + 71, "SPD", a.m_128457_("Speed"), bar);
            statBar(pose, x + 10 + bar, y + 71, "SIZE", Alleles.size(a), bar);
        }

        // Trait, eye and disorder shorthand: enough to follow a line without hovering.
        String traits = shownTraits(a);
        String eyes = Alleles.eyes(a);
        if (!eyes.isEmpty()) traits = (traits + "  " + cap(eyes) + " eyes").trim();
        String disorders = shownDisorders(a);
        int sx = x + 6;
        if (!traits.isEmpty()) {
            // Traits are clipped to 160 px, and disorders follow 5 px after them in a different
            // colour only if at least 20 px of card remain.
            String shortTraits = f_96547_.m_92834_(traits, 160);
            f_96547_.m_92883_(pose, shortTraits, x + 6, y + 83, RARE);
            sx += f_96547_.m_92895_(shortTraits) + 5;
        }
        if (!disorders.isEmpty() && sx < x + CARD_W - 20)
            f_96547_.m_92883_(pose, f_96547_.m_92834_(disorders, x + CARD_W - 6 - sx), sx, y + 83, BAD);

        // Markers such as alpha, elder or legendary; fifth-generation dragons are also Founder's Heirs.
        String marks = r.extra;
        // The generation defaults to 1 when missing, so an unknown generation never counts as an
        // heir.
        if (generations.getOrDefault(id, 1) >= 5)
            marks = marks.isEmpty() ? "Founder's Heir" : "Founder's Heir | " + marks;
        if (!marks.isEmpty())
            f_96547_.m_92883_(pose, f_96547_.m_92834_(marks, 160), x + 6, y + 92, GOLD);

        // A negative death day means the day is unknown, so the card says Remembered instead of a
        // day.
        String status = !r.dead ? "Alive" : r.deathDay < 0 ? "Remembered" : "Died on day " + r.deathDay;
        f_96547_.m_92883_(pose, status, x + 6, y + CARD_H - 11, r.dead ? BAD : GOOD);

        // Flags docked bottom-right: inbreeding coefficient and a mutation marker.
        int flags = x + CARD_W - 5;
        float inbreeding = a.m_128457_("Inbreeding");
        if (inbreeding >= 0.03f) {
            // Example: 0.0625 gives Math.round(6.25), which shows as 6% inbred; anything below
            // 0.03 is not shown on the card.
            String note = Math.round(inbreeding * 100) + "% inbred";
            flags -= f_96547_.m_92895_(note);
            f_96547_.m_92883_(pose, note, flags, y + CARD_H - 11, BAD);
            flags -= 6;
        }
        if (!Genome.mutations(a).isEmpty()) {
            flags -= f_96547_.m_92895_("*mutant");
            f_96547_.m_92883_(pose, "*mutant", flags, y + CARD_H - 11, RARE);
        }
    }

    private void statBar(PoseStack pose, int x, int y, String name, float value, int width) {
        String grade = Genome.grade(value);
        // The label column is always the width of SIZE plus 3 px, so bars of all four stats line
        // up; 8 px are kept for the grade letter.
        int label = f_96547_.m_92895_("SIZE") + 3, grading = 8;
        f_96547_.m_92883_(pose, name, x, y, FADED);
        int bx = x + label, bw = Math.max(10, width - label - grading - 2);
        m_93172_(pose, bx, y + 2, bx + bw, y + 6, 0xFF0C151B);
        // Maps 0.7 to an empty bar and 1.4 to a full one, clamped at both ends. Example: 1.05
        // gives (1.05 - 0.7) / 0.7 = 0.5, a half bar.
        double fill = Math.max(0, Math.min(1, (value - 0.7) / 0.7));
        int colour = switch (grade) {
            case "S" -> 0xFFE7B8FF;
            case "A" -> 0xFF8FE08A;
            case "B" -> 0xFFB5CFB0;
            case "C" -> 0xFFD8D0A0;
            case "D" -> 0xFFE0A070;
            default -> 0xFFD07A6A;
        };
        m_93172_(pose, bx, y + 2, bx + (int) Math.round(bw * fill), y + 6, colour);
        // Tick where the value is 1.0.
        int tick = bx + (int) Math.round(bw * (0.3 / 0.7));
        m_93172_(pose, tick, y + 1, tick + 1, y + 7, 0x88FFFFFF);
        // The grade letter reuses the bar colour without its alpha byte, because the text draw
        // call takes an RGB colour.
        f_96547_.m_92883_(pose, grade, bx + bw + 2, y, colour & 0xFFFFFF);
    }

    /** Disorders that show, i.e. with two copies. */
    private static String shownDisorders(CompoundTag a) {
        List<String> out = new ArrayList<>();
        for (Recessive g : Recessive.values())
            if (g.isDisorder() && a.m_128451_(g.key) >= 2) out.add(g.label);
        return String.join(" ", out);
    }

    /** Only traits that actually show (two copies, one per group); one-copy alleles are just counted as
     * carried. */
    private static String shownTraits(CompoundTag a) {
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        int carried = 0;
        // Non-disorder traits with two copies are named, but only the first from each group; a
        // later two-copy trait in a group already seen drops to the carried count. One-copy traits
        // and one-copy disorders are counted as carried, and two-copy disorders are left out.
        for (Recessive g : Recessive.values()) {
            if (g.isDisorder()) {
                if (a.m_128451_(g.key) == 1) carried++;
                continue;
            }
            int dose = a.m_128451_(g.key);
            if (dose >= 2 && seen.add(g.group)) out.add(g.label);
            else if (dose >= 1) carried++;
        }
        String s = String.join(" ", out);
        // Example: two shown traits and three single copies give e.g. Horned Frilled  +3 carried.
        if (carried > 0) s = s + (s.isEmpty() ? "" : "  ") + "+" + carried + " carried";
        return s;
    }

    private static String species(LineageData.Record r) {
        // Looks up the entity type by the stored id and uses its display name; when no type
        // matches, the raw id string is shown.
        return EntityType.m_20632_(r.type).map(t -> t.m_20676_().getString()).orElse(r.type);
    }

    private static String cap(String s) {
        // An empty value reads as Natural, which covers eye colours and personality with nothing
        // set.
        return s.isEmpty() ? "Natural" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String pct(float v) { return Math.round(v * 100) + "%"; }

    /**
     * Builds the hover tooltip: identity and death, then genes and recessives when they are set,
     * then family counts within the loaded tree and a click hint.
     */
    private List<Component> details(UUID id) {
        LineageData.Record r = people.get(id);
        List<Component> lines = new ArrayList<>();
        lines.add(new TextComponent(r.name).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        lines.add(new TextComponent(species(r) + "  -  generation " + generations.getOrDefault(id, 1)
                + (r.bloodline.isEmpty() ? "" : "  -  " + r.bloodline + " line")).m_130940_(ChatFormatting.GRAY));
        if (r.dead) {
            lines.add(new TextComponent((r.deathDay < 0 ? "Remembered" : "Died on day " + r.deathDay)
                    + (r.deathMessage.isEmpty() ? "" : ": " + r.deathMessage)).m_130940_(ChatFormatting.RED));
        }
        if (!r.extra.isEmpty()) lines.add(new TextComponent(r.extra).m_130940_(ChatFormatting.YELLOW));
        if (r.extra.contains("Lost ")) lines.add(new TextComponent(
                "Lost limbs are injuries: its babies are born whole.").m_130940_(ChatFormatting.GRAY));

        // The gene lines below read from a, and Genome.upgrade runs on a, never on r.alleles
        // itself.
        CompoundTag a = r.alleles.m_6426_();
        if (Alleles.decided(a)) {
            Genome.upgrade(a);
            lines.add(new TextComponent("Genes (shows / its two copies)").m_130940_(ChatFormatting.AQUA));
            for (String g : Genome.GENES) {
                // Each gene shows its expressed value with a grade, then its A and B copies; Size
                // is computed through Alleles.size like on the card.
                float shown = g.equals("Size") ? Alleles.size(a) : a.m_128457_(g);
                lines.add(new TextComponent("  " + g + ": " + pct(shown) + " " + Genome.grade(shown)
                        + "   (" + pct(Genome.copy(a, g, "A")) + " / " + pct(Genome.copy(a, g, "B")) + ")")
                        .m_130940_(ChatFormatting.WHITE));
            }
            // Body shape genes on two lines.
            List<String> bodyGenes = new ArrayList<>();
            for (String shape : Genome.SHAPES) bodyGenes.add(shape.toLowerCase(Locale.ROOT) + " " + pct(a.m_128457_(shape)));
            // The first three shape genes go on one row and the rest on the next, so Genome.SHAPES
            // must have at least three entries or subList throws.
            lines.add(new TextComponent("  Body: " + String.join(", ", bodyGenes.subList(0, 3))).m_130940_(ChatFormatting.WHITE));
            lines.add(new TextComponent("        " + String.join(", ", bodyGenes.subList(3, bodyGenes.size()))).m_130940_(ChatFormatting.WHITE));
            // Eye colour that shows, plus the two copies.
            String ea = a.m_128461_("EyeA"), eb = a.m_128461_("EyeB");
            lines.add(new TextComponent("  Eyes: " + cap(Alleles.eyes(a)) + "   (" + cap(ea) + " / " + cap(eb) + ")")
                    .m_130940_(ChatFormatting.WHITE));

            // Recessives by copy count: shown traits, disorders and one-copy carriers.
            List<String> shows = new ArrayList<>(), carries = new ArrayList<>(), disorders = new ArrayList<>();
            for (Recessive g : Recessive.values()) {
                int dose = a.m_128451_(g.key);
                String label = g.label + (g.note().isEmpty() ? "" : " (" + g.note() + ")");
                // Two-copy disorders and two-copy traits go to separate lists, and single copies
                // go to carries with disorders tagged, so every recessive lands in at most one
                // list.
                if (dose >= 2 && g.isDisorder()) disorders.add(label);
                else if (dose >= 2) shows.add(label);
                else if (dose == 1) carries.add(g.label + (g.isDisorder() ? " (disorder)" : ""));
            }
            if (!shows.isEmpty()) lines.add(new TextComponent("  Two copies: " + String.join(", ", shows))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            if (!disorders.isEmpty()) lines.add(new TextComponent("  Disorders: " + String.join(", ", disorders))
                    .m_130940_(ChatFormatting.RED));
            if (!carries.isEmpty()) lines.add(new TextComponent("  Carries one: " + String.join(", ", carries))
                    .m_130940_(ChatFormatting.DARK_PURPLE));

            String temperament = Alleles.nature(a);
            if (!temperament.isEmpty()) lines.add(new TextComponent("  Personality: " + cap(temperament))
                    .m_130940_(ChatFormatting.WHITE));

            float inbreeding = a.m_128457_("Inbreeding");
            // Shown with one decimal whenever it is above 0, turning red from 6.25% up; the card
            // only flags values from 3%.
            if (inbreeding > 0) lines.add(new TextComponent(String.format(Locale.ROOT,
                    "  Inbreeding: %.1f%%", inbreeding * 100)).m_130940_(inbreeding
                    >= 0.0625f ? ChatFormatting.RED : ChatFormatting.GRAY));
            List<String> mutations = new ArrayList<>();
            for (String code : Genome.mutations(a)) mutations.add(Genome.describeMutation(code));
            if (!mutations.isEmpty()) lines.add(new TextComponent("  Born with: " + String.join(", ", mutations))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        List<String> ps = new ArrayList<>();
        for (UUID p : new UUID[]{r.parentA, r.parentB}) {
            // Parents outside the loaded tree still appear, as unknown.
            if (p != null) ps.add(people.containsKey(p) ? people.get(p).name : "unknown");
        }
        if (!ps.isEmpty()) lines.add(new TextComponent("Parents: " + String.join(" & ", ps)).m_130940_(ChatFormatting.GRAY));
        // Counts only children loaded in this tree, hence the word shown.
        long children = people.values().stream().filter(c -> id.equals(c.parentA) || id.equals(c.parentB)).count();
        if (children > 0) lines.add(new TextComponent("Children shown: " + children).m_130940_(ChatFormatting.GRAY));
        lines.add(new TextComponent(id.equals(focus) ? "Right-click to compare" : "Click to centre  |  Right-click to compare")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        return lines;
    }

    /** The live model in the card's portrait, scissored to the strip between the top and bottom bars. */
    private void drawModel(UUID id, TreeLayout.Spot s) {
        // One preview per dragon, created on first draw and reused until the next show clears the
        // map.
        ModelPreview preview = previews.computeIfAbsent(id, k -> new ModelPreview(people.get(k)));
        if (!preview.available() || f_96541_ == null) return;
        // The model box sits 8 world units inside the card's top-left corner and is PORTRAIT units
        // square.
        double sx = originX() + (s.x() + 8) * zoom;
        double sy = originY() + (s.y() + 8) * zoom;
        double size = PORTRAIT * zoom;
        // Cards scroll under the header/footer: keep the render confined to the usable strip.
        double top = Math.max(sy, TOP), bottom = Math.min(sy + size, f_96544_ - BOTTOM);
        // A portrait wholly under a bar gets no render at all.
        if (bottom <= top) return;
        double scale = f_96541_.m_91268_().m_85449_();
        // Scissor works in framebuffer pixels counted from the bottom, so GUI coordinates are
        // multiplied by the window scale and y is flipped against the window height. Only the
        // vertical extent is cut to the strip; horizontally the full portrait width is kept.
        RenderSystem.m_69488_((int) (sx * scale), (int) (f_96541_.m_91268_().m_85442_() - bottom * scale),
                Math.max(0, (int) (size * scale)), Math.max(0, (int) ((bottom - top) * scale)));
        // Anchored at the horizontal centre and 82% down the portrait, and drawn at the constant
        // card yaw.
        preview.render((int) (sx + size / 2), (int) (sy + size * 0.82), (int) size, (int) size, MODEL_ANGLE);
        RenderSystem.m_69471_();
    }

    @Nullable
    private UUID cardAt(double mx, double my) {
        // The header and footer bars hide the cards under them.
        if (my <= TOP || my >= f_96544_ - BOTTOM) return null;
        // Inverse of the world-to-screen mapping; the first card in spot order that contains the
        // point wins.
        double wx = (mx - originX()) / zoom, wy = (my - originY()) / zoom;
        for (Map.Entry<UUID, TreeLayout.Spot> e : spots.entrySet()) {
            TreeLayout.Spot s = e.getValue();
            if (wx >= s.x() && wx < s.x() + CARD_W && wy >= s.y() && wy < s.y() + CARD_H) return e.getKey();
        }
        return null;
    }

    // ---- Input -------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While naming, clicks only reach the widgets, so the tree cannot change under the dialog.
        if (nameBox != null) return super.m_6375_(mx, my, button);
        // Left clicks in the header are always consumed, even when they hit no button.
        if (button == 0 && my < TOP && people.containsKey(focus)) {
            // 100 is well above the 3-px tap limit, so releasing a click made in the header can
            // never open a card's tree.
            dragged = 100; // chrome clicks never double as taps
            for (Tab t : Tab.values()) if (tabButton(t).over(mx, my)) {
                if (t.action && page != null) return true; // actions need the tree under them
                return useTab(t);
            }
            if (backButton().over(mx, my)) {
                // On a page, Back returns to the tree rather than popping history.
                if (page != null) useTab(Tab.TREE);
                else goBack();
                return true;
            }
            if (homeButton().over(mx, my)) {
                if (page != null) useTab(Tab.TREE);
                goHome();
                return true;
            }
            if (!PICKED.isEmpty() && clearPicksButton().over(mx, my)) {
                PICKED.clear();
                return true;
            }
            return true;
        }
        // Pages take no clicks below the header.
        if (page != null) return false;
        if (button == 1) {
            UUID hit = cardAt(mx, my);
            if (hit != null) {
                // A third pick starts a new pair. A dragon already picked is not added twice, and
                // completing a pair opens the predictor at once.
                if (PICKED.size() == 2) PICKED.clear();
                if (PICKED.stream().noneMatch(r -> r.id.equals(hit))) PICKED.add(people.get(hit));
                if (PICKED.size() == 2) useTab(Tab.PREDICT);
            }
            return true;
        }
        // A left press on the tree starts a possible tap; dragging then adds to dragged.
        if (button == 0) { dragged = 0; return true; }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button == 0 && page == null && nameBox == null) {
            panX += dx;
            panY += dy;
            // Manhattan distance moved, compared against 3 on release to tell a drag from a tap.
            dragged += Math.abs(dx) + Math.abs(dy);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // A short left click on the tree that lands on another card requests that card's tree; the
        // reply's show call pushes the current root onto history.
        if (button == 0 && dragged <= 3 && page == null && nameBox == null && my >= TOP) {
            UUID hit = cardAt(mx, my); // a click on another card opens its tree
            if (hit != null && !hit.equals(focus)) Network.request(Network.Ask.TREE, hit, NOBODY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (page != null) {
            // Three rows per notch, with the sign flipped so scrolling up moves towards the top of
            // the page.
            scrollPage(-(int) Math.signum(delta) * 3);
            return true;
        }
        zoomAt(mx, my, delta);
        return true;
    }

    private void scrollPage(int step) {
        // Example: 40 rows at 19 per page allows scrolling 0 to 21; a page shorter than one screen
        // keeps max at 0.
        int max = Math.max(0, wrapped.size() - linesPerPage());
        this.pageScroll = Math.max(0, Math.min(max, this.pageScroll + step));
    }

    private void zoomAt(double mx, double my, double delta) {
        double old = zoom;
        // One step multiplies by 1.15 or by its reciprocal, so zooming in and back out returns the
        // same zoom unless the 0.35 or 2.5 limit cuts in; a fitted zoom below 0.35 is not raised.
        zoom = Math.max(Math.min(0.35, old), Math.min(2.5, zoom * (delta > 0 ? 1.15 : 1 / 1.15)));
        // Keep the tree point under the cursor fixed.
        panX += (mx - originX()) * (1 - zoom / old);
        panY += (my - originY()) * (1 - zoom / old);
    }

    @Override
    public boolean m_7043_() { return false; }
}
