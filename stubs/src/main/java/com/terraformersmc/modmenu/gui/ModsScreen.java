// Stand-in for Mod Menu's Mods screen: one Configure button for each mod with a config screen factory;
// the factory gets this screen as the parent.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    private final Screen previous;

    public ModsScreen(Screen previous) {
        super(Component.literal("Mods"));
        this.previous = previous;
    }

    @Override
    protected void init() {
        for (FabricLoader.Entrypoint<ModMenuApi> e
                : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
            addRenderableWidget(Button.builder(Component.literal("Configure " + e.modName()),
                    b -> minecraft.setScreen(e.instance().getModConfigScreenFactory().create(this))).build());
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(previous);
    }
}
