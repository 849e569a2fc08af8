// Stand-in for Minecraft 1.20.1's ProfilerFiller, a type only.
package net.minecraft.util.profiling;

public interface ProfilerFiller {}
