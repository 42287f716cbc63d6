// Stand-in for Minecraft's equipment layer renderer: renderLayers draws an armor piece's base layer and, when
// the piece has a trim, its trim layer, each at the packed light handed to it, and reports the light of each.
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
    public void renderLayers(String item, String trim, int packedLight) {
        submitLayer(item, packedLight);
        if (trim != null) submitLayer(item + " trim " + trim, packedLight);
    }

    private void submitLayer(String layer, int packedLight) {
        System.out.printf("%s: light 0x%06X%n", layer, packedLight);
    }
}
