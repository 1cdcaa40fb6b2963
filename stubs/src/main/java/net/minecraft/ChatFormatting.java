// Stand-in for the game's ChatFormatting: the text styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_GRAY, GRAY, WHITE, GREEN, GOLD, AQUA, RED, YELLOW, BOLD, ITALIC, RESET
}
