/*
 * Registers one data component type under the "dalsavik" namespace: a Long tick value that is
 * saved with the item stack through Codec.LONG and sent to clients as a variable-length long.
 */
package dev.dalsavik.register;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * データコンポーネント（アイテムに永続データを持たせる仕組み）を登録するクラス。
 * NeoForge の仕組みを使って、アイテムに「最後に使った時刻」を記録します。
 */
public class ModDataComponents {
    /**
     * Entries are created only when NeoForge fires the registry event for this register, so
     * reading LAST_USE_TICK.get() before then fails.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "dalsavik");

    /** フリーズスタッフを最後に使った時刻（ゲームtick）を記録するくん。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LAST_USE_TICK =
        DATA_COMPONENTS.register("last_use_tick", () -> DataComponentType.<Long>builder()
            .persistent(Codec.LONG)
            .networkSynchronized(ByteBufCodecs.VAR_LONG)
            .build());
}
