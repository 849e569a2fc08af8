// Stand-in for Minecraft 1.20.1's LevelAccessor, a type only.
package net.minecraft.world.level;

public interface LevelAccessor {}
