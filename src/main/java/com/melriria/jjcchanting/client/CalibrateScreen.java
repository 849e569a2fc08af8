/*
 * Lets the player pick one of the chantable phrases, record how they say it, or clear it, on a
 * fixed 248 by 166 panel centred in the window. Typing in the search box re-filters the phrase
 * list, and every button action ends in label(), which rewrites the phrase and Record button texts
 * and their enabled states from ClientChant's calibration state. The screen only starts and
 * cancels recording through ClientChant, and polls it each tick and frame to show takes and the
 * input level. Removing the screen cancels any calibration still running.
 */
package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.Phrases;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Teaches the mod how you actually say each technique: pick the technique,
 * press Record and say it a few times, with a pause between.
 */
public final class CalibrateScreen extends Screen {
    private static final ResourceLocation PANEL =
            new ResourceLocation("textures/gui/demo_background.png");
    private static final int WIDTH = 248;
    private static final int HEIGHT = 166;
    private static final int TEXT = 0x404040;

    private final Screen parent;
    private int left;
    private int top;
    private EditBox search;
    private Button phrase;
    private Button record;
    /**
     * Phrases that pass the current search, sorted; index points into this list and is 0 when it
     * is empty.
     */
    private List<String> matches = List.of();
    private int index;

    public CalibrateScreen(Screen parent) {
        super(Component.m_237113_("Calibrate"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel; e.g. a 427 by 240 window gives left (427 - 248) / 2 = 89 and top (240
        // - 166) / 2 = 37.
        this.left = (this.f_96543_ - WIDTH) / 2;
        this.top = (this.f_96544_ - HEIGHT) / 2;
        // Widgets are rebuilt whenever the screen is set up again, so the old search box's text,
        // if there is one, is read first and put back into the new box.
        String query = this.search == null ? "" : this.search.m_94155_();

        this.search = this.m_142416_(
                new EditBox(this.f_96547_, this.left + 8, this.top + 20, 232, 18, Component.m_237113_("Search")));
        this.search.m_257771_(Component.m_237113_("Search a technique"));
        // The text is set before the responder is attached, so filter() does not run yet, while
        // phrase and record still hold no button or the ones from the previous setup.
        this.search.m_94144_(query);
        this.search.m_94151_(text -> this.filter());

        this.phrase = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                    // Cycles through the matches, wrapping from the last back to the first.
                    if (!this.matches.isEmpty()) this.index = (this.index + 1) % this.matches.size();
                    this.label();
                }).m_252987_(this.left + 8, this.top + 42, 232, 20).m_253136_());

        this.record = this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> {
                    // Record doubles as Stop: while calibrating it cancels, otherwise it starts
                    // calibration of the selected phrase, and it does nothing when nothing
                    // matches.
                    if (ClientChant.calibrating()) ClientChant.cancelCalibration();
                    else if (!this.matches.isEmpty()) ClientChant.calibrate(this.matches.get(this.index));
                    this.label();
                }).m_252987_(this.left + 8, this.top + 66, 76, 20).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Clear"), button -> {
                    // Passes the selected phrase to ClientChant.forget, then relabels, which
                    // recomputes the saved count.
                    if (!this.matches.isEmpty()) ClientChant.forget(this.matches.get(this.index));
                    this.label();
                }).m_252987_(this.left + 86, this.top + 66, 76, 20).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Back"), button -> this.m_7379_())
                        .m_252987_(this.left + 164, this.top + 66, 76, 20).m_253136_());
        // Runs only once all buttons exist, since label() writes to phrase and record.
        this.filter();
    }

    private void filter() {
        // An empty query keeps every phrase; otherwise a phrase stays if it contains the
        // normalised query as a substring.
        String query = Phrases.norm(this.search.m_94155_());
        // Remembers the selected phrase so it stays selected after re-filtering; if it drops out,
        // indexOf gives -1 and Math.max falls back to the first match.
        String current = this.matches.isEmpty() ? null : this.matches.get(this.index);
        this.matches = ClientChant.phrases().stream()
                .filter(phrase -> query.isEmpty() || phrase.contains(query))
                .sorted()
                .toList();
        this.index = current == null ? 0 : Math.max(0, this.matches.indexOf(current));
        this.label();
    }

    private void label() {
        if (this.matches.isEmpty()) {
            // Separates "no phrases known at all" from "search found nothing", and disables both
            // buttons so neither acts on an empty list.
            this.phrase.m_93666_(Component.m_237113_(ClientChant.phrases().isEmpty() ? "Join a world first" : "No match"));
            this.phrase.f_93623_ = false;
            this.record.f_93623_ = false;
        } else {
            String name = this.matches.get(this.index);
            // Appends how many forms are saved; e.g. "hollow purple" with two saved forms reads
            // "HOLLOW PURPLE  (2)".
            int saved = Calibration.of(name).size();
            String text = name.toUpperCase(Locale.ROOT) + (saved > 0 ? "  (" + saved + ")" : "");
            // Text wider than 220 pixels is cut to 216 and given "..", so it fits inside the
            // 232-wide button.
            if (this.f_96547_.m_92895_(text) > 220)
                text = this.f_96547_.m_92834_(text, 216) + "..";
            this.phrase.m_93666_(Component.m_237113_(text));
            // The phrase can't be switched while recording, so the target stays fixed until
            // recording ends.
            this.phrase.f_93623_ = !ClientChant.calibrating();
            this.record.f_93623_ = true;
        }
        this.record.m_93666_(Component.m_237113_(ClientChant.calibrating() ? "Stop" : "Record"));
    }

    /** Refreshes the labels once recording has ended on its own. */
    @Override
    public void m_86600_() {
        // Calibration can end without a button press; the labels are rebuilt only when the button
        // still reads Stop, not on every tick.
        if (!ClientChant.calibrating() && this.record.m_6035_().getString().equals("Stop")) this.label();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        graphics.m_280218_(PANEL, this.left, this.top, 0, 0, WIDTH, HEIGHT);
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.left + 8, this.top + 7, TEXT, false);

        String hint = "Say it 3 times";
        graphics.m_280056_(this.f_96547_, hint, this.left + WIDTH - 8 - this.f_96547_.m_92895_(hint),
                this.top + 7, 0x707070, false);

        // The text area starts below the button row, and each line sits 11 pixels below the one
        // before.
        int y = this.top + 92;
        List<String> takes = ClientChant.takes();
        // While recording it lists each take heard so far; otherwise it lists saved takes, or
        // shows a hint when there are none.
        if (ClientChant.calibrating()) {
            this.line(graphics, "Say \"" + ClientChant.target().toUpperCase(Locale.ROOT) + "\", pause, repeat", y, TEXT);
            y += 11;
            for (int i = 0; i < takes.size(); i++, y += 11)
                this.line(graphics, "Take " + (i + 1) + ": " + takes.get(i), y, 0x1E7B1E);
        } else if (!takes.isEmpty()) {
            this.line(graphics, "Saved your way of saying it", y, 0x1E7B1E);
            y += 11;
            for (String take : takes) {
                this.line(graphics, take, y, 0x707070);
                y += 11;
            }
        } else {
            this.line(graphics, "Pick a technique the mod mishears,", y, 0x707070);
            this.line(graphics, "press Record and say it like you do in a fight", y + 11, 0x707070);
        }

        this.meter(graphics, this.left + 8, this.top + 144, this.left + WIDTH - 8, this.top + 156);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Shortens text wider than 232 pixels to 228 plus "..", the width between the panel's 8-pixel
     * margins.
     */
    private void line(GuiGraphics graphics, String text, int y, int color) {
        if (this.f_96547_.m_92895_(text) > 232)
            text = this.f_96547_.m_92834_(text, 228) + "..";
        graphics.m_280056_(this.f_96547_, text, this.left + 8, y, color, false);
    }

    /**
     * Draws a bevelled box: a white fill, then a dark fill one pixel short at right and bottom,
     * then a darker inner fill, leaving light lower-right and dark upper-left edges.
     */
    private void meter(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        graphics.m_280509_(x0, y0, x1, y1, 0xFFFFFFFF);
        graphics.m_280509_(x0, y0, x1 - 1, y1 - 1, 0xFF373737);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF2B2B2B);
        // The bar scales the inner width by ClientChant.level(); this meter is 232 wide with 228
        // inside, so a level of 0.5 fills 114 pixels, red while clipping and green otherwise.
        int fill = Math.round((x1 - x0 - 4) * ClientChant.level());
        if (fill > 0)
            graphics.m_280509_(x0 + 2, y0 + 2, x0 + 2 + fill, y1 - 2,
                    ClientChant.clipping() ? 0xFFFF5555 : 0xFF80FF20);
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void m_7861_() {
        // Stops any calibration still running when the screen is taken down.
        ClientChant.cancelCalibration();
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one instead of closing to the game.
        this.f_96541_.m_91152_(this.parent);
    }
}
