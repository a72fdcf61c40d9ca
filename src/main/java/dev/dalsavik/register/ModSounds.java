/*
 * Registers two sound events, freeze and unfreeze, under the "dalsavik" namespace; each is a
 * variable-range event, so how far it can be heard scales with the volume it is played at.
 */
package dev.dalsavik.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod で使うサウンドイベントを登録するクラス。
 * フリーズ・解除時の SE をゲーム内に登録するくん。
 */
public class ModSounds {
    /**
     * Each entry's registry name matches the path of its own ResourceLocation, so the registered
     * id and the sound id are both dalsavik:item.dalsavik.freeze or
     * dalsavik:item.dalsavik.unfreeze.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(Registries.SOUND_EVENT, "dalsavik");

    /** フリーズ開始時に再生されるサウンド */
    public static final DeferredHolder<SoundEvent, SoundEvent> DALSAVIK_FREEZE =
        SOUNDS.register("item.dalsavik.freeze",
            () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("dalsavik", "item.dalsavik.freeze")));

    /** フリーズ解除時に再生されるサウンド */
    public static final DeferredHolder<SoundEvent, SoundEvent> DALSAVIK_UNFREEZE =
        SOUNDS.register("item.dalsavik.unfreeze",
            () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("dalsavik", "item.dalsavik.unfreeze")));
}
