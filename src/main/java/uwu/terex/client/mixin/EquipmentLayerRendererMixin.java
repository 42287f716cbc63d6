package uwu.terex.client.mixin;

import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import uwu.terex.client.config.PulseEngine;

/**
 * Joins {@link PulseEngine} to rendering: the packed light of the trim layer, and only that layer, goes
 * through {@link PulseEngine#apply(int)}. The base armor layer keeps the game's light.
 */
@Mixin(EquipmentLayerRenderer.class)
public class EquipmentLayerRendererMixin {
    // The trim layer is the second layer submitted in renderLayers; the first is the base layer.
    @ModifyArg(
            method = "renderLayers",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/layers/EquipmentLayerRenderer;submitLayer(Ljava/lang/String;I)V",
                    ordinal = 1),
            index = 1)
    private int glowing_trims$trimLight(int packedLight) {
        return PulseEngine.apply(packedLight);
    }
}
