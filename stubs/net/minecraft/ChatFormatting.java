// Stand-in for Minecraft 1.20.1's ChatFormatting, only what the mod calls.
package net.minecraft;

public enum ChatFormatting { BOLD }
