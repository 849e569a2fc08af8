/*
 * Settings panel for chanting: microphone choice, a Test mode with a live level meter and
 * recognition status, voice volume, talk mode, the Speech and Voice switches, and a way into
 * CalibrateScreen. Each control writes its Config value as soon as it is used and relabels itself
 * from the new value; the microphone, Speech and Voice controls also notify ClientChant. render()
 * polls ClientChant every frame, so the meter and status line follow live input while testing.
 * Removing the screen switches testing off and saves the client config.
 */
package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.Config;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Everything that is about how chanting behaves: who hears you, how you
 * key it, what it hears you say.
 */
public final class ChantScreen extends Screen {
    private static final ResourceLocation PANEL =
            new ResourceLocation("textures/gui/demo_background.png");
    private static final int WIDTH = 248;
    private static final int HEIGHT = 166;
    private static final int TEXT = 0x404040;

    private final Screen parent;
    private int left;
    private int top;
    private Button mic;
    private Button test;

    public ChantScreen(Screen parent) {
        super(Component.m_237113_("Chanting"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        this.left = (this.f_96543_ - WIDTH) / 2;
        this.top = (this.f_96544_ - HEIGHT) / 2;

        // The label is built from the current config; nextMic() replaces it after each press.
        this.mic = this.m_142416_(
                Button.m_253074_(this.micLabel(), button -> this.nextMic())
                        .m_252987_(this.left + 8, this.top + 20, 232, 20).m_253136_());

        this.test = this.m_142416_(
                Button.m_253074_(testLabel(), button -> {
                    // Flips testing and relabels, so the same button reads Test or Stop.
                    ClientChant.test(!ClientChant.testing());
                    button.m_93666_(testLabel());
                }).m_252987_(this.left + 8, this.top + 44, 50, 20).m_253136_());

        this.m_142416_(new AbstractSliderButton(
                this.left + 8, this.top + 84, 232, 20,
                Component.m_237119_(), Config.VOLUME.get() / 2) {
            { this.m_5695_(); }
            @Override
            protected void m_5695_() {
                this.m_93666_(Component.m_237113_("Voice volume: "
                        + Math.round(this.f_93577_ * 200) + "%"));
            }
            @Override
            protected void m_5697_() {
                // Maps the slider value back onto the 0 to 2 volume.
                Config.VOLUME.set(this.f_93577_ * 2);
            }
        });

        this.m_142416_(
                Button.m_253074_(modeLabel(), button -> {
                    // Only two modes are offered here, so each press switches between push and
                    // toggle.
                    Config.TALK_MODE.set(Config.TALK_MODE.get() == Config.TalkMode.PUSH
                            ? Config.TalkMode.TOGGLE : Config.TalkMode.PUSH);
                    button.m_93666_(modeLabel());
                }).m_252987_(this.left + 8, this.top + 108, 76, 20).m_253136_());

        this.m_142416_(toggle("Speech", Config.SPEECH, this.left + 86));
        this.m_142416_(toggle("Voice", Config.VOICE, this.left + 164));

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Calibrate"),
                                button -> this.f_96541_.m_91152_(new CalibrateScreen(this)))
                        .m_252987_(this.left + 8, this.top + 138, 114, 20).m_253136_());
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Done"), button -> this.m_7379_())
                        .m_252987_(this.left + 126, this.top + 138, 114, 20).m_253136_());
    }

    /**
     * Builds one of the on/off buttons in the second row; each press inverts the config value,
     * relabels from the stored value and tells ClientChant that settings changed.
     */
    private Button toggle(String name, ForgeConfigSpec.BooleanValue value, int x) {
        return Button.m_253074_(onOff(name, value.get()), button -> {
                    value.set(!value.get());
                    button.m_93666_(onOff(name, value.get()));
                    ClientChant.settingsChanged();
                })
                .m_252987_(x, this.top + 108, 76, 20).m_253136_();
    }

    private static Component modeLabel() {
        return Component.m_237113_(Config.TALK_MODE.get() == Config.TalkMode.PUSH ? "Mode: Push" : "Mode: Toggle");
    }

    private static Component onOff(String name, boolean on) {
        return Component.m_237113_(name + ": " + (on ? "On" : "Off"));
    }

    private static Component testLabel() {
        return Component.m_237113_(ClientChant.testing() ? "Stop" : "Test");
    }

    private Component micLabel() {
        String prefix = "Microphone: ";
        String name = Config.MICROPHONE.get();
        // Space for the device name is the panel width less 28 pixels and the prefix width; a
        // longer name is cut so that the name plus ".." fits.
        int room = WIDTH - 28 - this.f_96547_.m_92895_(prefix);
        if (this.f_96547_.m_92895_(name) > room)
            name = this.f_96547_.m_92834_(name, room - this.f_96547_.m_92895_("..")) + "..";
        return Component.m_237113_(prefix + name);
    }

    private void nextMic() {
        List<String> devices = Mic.devices();
        // A stored device missing from the list gives index -1, so the next press picks the first
        // device; from the last device it wraps back to the first.
        int index = devices.indexOf(Config.MICROPHONE.get());
        Config.MICROPHONE.set(devices.get((index + 1) % devices.size()));
        ClientChant.micChanged();
        this.mic.m_93666_(this.micLabel());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        graphics.m_280218_(PANEL, this.left, this.top, 0, 0, WIDTH, HEIGHT);
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.left + 8, this.top + 7, TEXT, false);

        // The hint names the key bound to talking and says Hold or Press to match the talk mode.
        String key = ClientChant.TALK.m_90863_().getString();
        String hint = (Config.TALK_MODE.get() == Config.TalkMode.PUSH ? "Hold " : "Press ") + key + " to chant";
        graphics.m_280056_(this.f_96547_, hint, this.left + WIDTH - 8 - this.f_96547_.m_92895_(hint),
                this.top + 7, 0x707070, false);

        this.meter(graphics, this.left + 62, this.top + 46, this.left + WIDTH - 8, this.top + 62);
        this.status(graphics, this.left + 8, this.top + 71);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void meter(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        graphics.m_280509_(x0, y0, x1, y1, 0xFFFFFFFF);
        graphics.m_280509_(x0, y0, x1 - 1, y1 - 1, 0xFF373737);
        graphics.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF2B2B2B);
        // Outside test mode the meter shows a centred prompt instead of a level.
        if (!ClientChant.testing()) {
            String idle = "Press Test and speak";
            graphics.m_280056_(this.f_96547_, idle, (x0 + x1 - this.f_96547_.m_92895_(idle)) / 2, y0 + 4, 0x8B8B8B, false);
            return;
        }
        // E.g. this meter is 178 pixels wide, leaving 174 inside the border; a level of 0.5 fills
        // 87 of them, and the first tick sits 174 * 1 / 10 = 17 pixels in.
        int inner = (x1 - x0 - 4);
        int fill = Math.round(inner * ClientChant.level());
        if (fill > 0)
            graphics.m_280509_(x0 + 2, y0 + 2, x0 + 2 + fill, y1 - 2,
                    ClientChant.clipping() ? 0xFFFF5555 : 0xFF80FF20);
        for (int i = 1; i < 10; i++) // tick marks at every tenth
            graphics.m_280509_(x0 + 2 + inner * i / 10, y1 - 4,
                    x0 + 3 + inner * i / 10, y1 - 2, 0x60000000);
    }

    private void status(GuiGraphics graphics, int x, int y) {
        Speech speech = ClientChant.speech();
        String text;
        int color;
        // The checks run in order and the first that applies wins, so a mic or speech failure
        // outranks anything heard, and loading is reported before any result.
        if (!ClientChant.testing()) {
            text = "Test checks your mic and your words";
            color = 0x707070;
        } else if (ClientChant.micFailed()) {
            text = "Microphone unavailable, pick another";
            color = 0xA02020;
        } else if (speech.failed()) {
            text = "Speech failed, check the log";
            color = 0xA02020;
        } else if (!speech.ready()) {
            text = "Loading speech model...";
            color = 0x707070;
        } else if (ClientChant.heard().isEmpty()) {
            text = "Say Hollow Purple or Dismantle";
            color = 0x404040;
        } else if (ClientChant.matched()) {
            text = "Heard: " + ClientChant.heard();
            color = 0x1E7B1E;
        } else {
            text = "Not an incantation: " + ClientChant.heard();
            color = 0xA02020;
        }
        // Cut to the panel's inner width, with room left for "..".
        if (this.f_96547_.m_92895_(text) > WIDTH - 16)
            text = this.f_96547_.m_92834_(text, WIDTH - 16 - this.f_96547_.m_92895_("..")) + "..";
        graphics.m_280056_(this.f_96547_, text, x, y, color, false);
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void m_7861_() {
        // Ends testing and saves the client config once, when the screen is removed; the controls
        // above only set values.
        ClientChant.test(false);
        Config.CLIENT.save();
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened this one instead of closing to the game.
        this.f_96541_.m_91152_(this.parent);
    }
}
