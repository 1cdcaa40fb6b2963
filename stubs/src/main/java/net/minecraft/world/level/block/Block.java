// Stand-in for the game's Block: only how long it takes to break (-1 = unbreakable).
package net.minecraft.world.level.block;

public class Block {
    private final float destroyTime;

    public Block(float destroyTime) {
        this.destroyTime = destroyTime;
    }

    /** defaultDestroyTime */
    public float m_155943_() {
        return destroyTime;
    }
}
