// Stand-in for the game's AbstractContainerMenu: the open menu; the stand-in's client shares the server's inventory, so there is nothing to send.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** broadcastChanges */
    public void m_38946_() {
    }
}
