// Stand-in for Minecraft's ConfirmScreen: a question with a yes and a no button; Escape answers no.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    /**
     * The callback is a Consumer<Boolean>, where Minecraft's ConfirmScreen takes fastutil's
     * BooleanConsumer; a lambda fits either.
     */
    private final Consumer<Boolean> callback;
    private final Component message;
    private final Component yes;
    private final Component no;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void init() {
        addRenderableWidget(new StringWidget(message, font));
        addRenderableWidget(Button.builder(yes, b -> callback.accept(true)).build());
        addRenderableWidget(Button.builder(no, b -> callback.accept(false)).build());
    }

    @Override
    public void onClose() { callback.accept(false); }
}
