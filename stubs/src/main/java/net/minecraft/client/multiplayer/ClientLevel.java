// Stand-in for the game's ClientLevel: the world the client is in (the stand-in's is empty).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
