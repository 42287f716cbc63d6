// Stand-in for Minecraft's EditBox: keeps its text, hint and editable flag; a new text goes to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint = Component.empty();
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        // The text is kept whole here, whereas the game's EditBox first applies its filter and
        // cuts the text to its maximum length, which is 32 unless changed.
        this.value = value;
        if (responder != null) responder.accept(value);
    }

    public void setHint(Component hint) { this.hint = hint; }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    @Override
    public String toString() {
        return "[" + value + "]" + (value.isEmpty() ? " hint: " + hint.getString() : "") + (editable ? "" : " (read-only)");
    }
}
