/*
 * Registers GlowConfigScreen with Mod Menu as this mod's config screen, built with the parent
 * screen Mod Menu passes in.
 */
package uwu.terex.client.integration;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import uwu.terex.client.screens.GlowConfigScreen;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GlowConfigScreen::new;
    }
}
