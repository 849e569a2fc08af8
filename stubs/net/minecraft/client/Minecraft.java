// Stand-in for Minecraft 1.20.1's Minecraft, only what the mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The level and the player, both null until a run joins a world. */
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    /** The open screen, null while playing. */
    public Screen f_91080_;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final LanguageManager languageManager = new LanguageManager();
    /** The game's thread is the one that first asked for the game. */
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it is removed, the new one is laid out at 320x240. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 320, 240);
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** On the game's thread the task runs at once; from any other it waits for runAllTasks. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** What the game does once a frame: runs the tasks other threads handed over. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
