package dev.dalsavik.register;

import dev.dalsavik.content.FreezeStaffItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod で使うアイテムを登録するクラス。
 * NeoForge の DeferredRegister を使って、アイテムをゲームに登録します。
 */
public class ModItems {
    /**
     * DALSAVIK is built only when registration runs, so its value must not be read earlier.
     * stacksTo(1) keeps each staff in its own stack.
     */
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(Registries.ITEM, "dalsavik");

    /** フリーズスタッフ（スタック上限 1）。 */
    public static final DeferredHolder<Item, FreezeStaffItem> DALSAVIK =
        ITEMS.register("dalsavik", () -> new FreezeStaffItem(new Item.Properties().stacksTo(1)));
}
