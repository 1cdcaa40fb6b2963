// Stand-in for the game's Direction: the sides a capability may be asked for.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
