// Stand-in for the game's Options: the client's settings (the stand-in keeps none beyond the key mappings).
package net.minecraft.client;

public class Options {
}
