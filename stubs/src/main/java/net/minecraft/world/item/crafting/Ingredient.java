// Stand-in for the game's Ingredient: the items (or a tag's items) that fit one recipe slot.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private final List<JsonObject> values;
    private ItemStack[] items;

    private Ingredient(List<JsonObject> values) {
        this.values = values;
    }

    /** fromJson: an {"item": id}, a {"tag": id}, or an array of them */
    public static Ingredient m_43917_(JsonElement json) {
        List<JsonObject> values = new ArrayList<>();
        if (json.isJsonArray()) json.getAsJsonArray().forEach(e -> values.add(e.getAsJsonObject()));
        else values.add(json.getAsJsonObject());
        return new Ingredient(values);
    }

    /** getItems */
    public ItemStack[] m_43908_() {
        if (items == null) {
            List<ItemStack> out = new ArrayList<>();
            for (JsonObject v : values) {
                if (v.has("tag")) {
                    var tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(v.get("tag").getAsString()));
                    for (Item it : ForgeRegistries.ITEMS.tags().getTag(tag)) out.add(new ItemStack(it));
                } else {
                    var id = new ResourceLocation(v.get("item").getAsString());
                    // An unknown item id is skipped here, while the game's Ingredient rejects it
                    // with an exception when parsing.
                    if (ForgeRegistries.ITEMS.containsKey(id)) out.add(new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
                }
            }
            items = out.toArray(new ItemStack[0]);
        }
        return items;
    }

    /** isEmpty */
    public boolean m_43947_() {
        return values.isEmpty() || m_43908_().length == 0;
    }
}
