package com.cyvito.bazaar.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Where items come from: loot tables, loot modifiers and recipes of the stand-in's world. */
class ItemSourcesTest {
    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    @Test
    void sourcesDecideWhatCannotBeObtained(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        // The set of items named by data files; mod items not in it count as unobtainable.
        Set<Item> sources = ItemSources.mentionedIn(server);
        assertTrue(sources.contains(item("examplemod:golem_core")), "named by a loot table");
        assertTrue(sources.contains(item("examplemod:lucky_charm")), "named by a loot modifier");
        assertTrue(sources.contains(item("examplemod:ruby")), "a recipe's tag ingredient");
        assertTrue(sources.contains(item("examplemod:ruby_sword")), "a recipe's result");
        // Loot tables count only their "name" fields, not free text such as lore.
        assertFalse(sources.contains(item("examplemod:ancient_relic")));

        // withSources makes the estimator use that set, so the relic with no source is flagged
        // while the golem core is not.
        PriceEstimator est = new PriceEstimator(server.m_129894_(), server.m_206579_()).withSources(server);
        assertTrue(est.unobtainable(item("examplemod:ancient_relic")));
        assertFalse(est.unobtainable(item("examplemod:golem_core")));
        // Flagged for being unbreakable, although vanilla items are otherwise never flagged by the
        // sources check.
        assertTrue(est.unobtainable(item("minecraft:bedrock")), "unbreakable block");
        assertFalse(est.unobtainable(item("minecraft:stone")));
        // Vanilla items are never flagged, even one that no data file names.
        assertFalse(sources.contains(item("minecraft:bundle")));
        assertFalse(est.unobtainable(item("minecraft:bundle")));
    }
}
