// Stand-in for Minecraft's CycleButton: shows "name: value"; a press steps to the next value and calls back.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends Button {
    private final Component name;
    private final Function<T, Component> valueStringifier;
    private final Function<T, Tooltip> tooltip;
    private final List<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> b, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name, button -> {});
        this.name = name;
        this.valueStringifier = b.valueStringifier;
        this.tooltip = b.tooltip;
        this.values = b.values;
        this.onValueChange = onValueChange;
        this.value = b.initialValue;
        update();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    @Override
    public void onPress() {
        // A press always steps forward here, whereas the game's CycleButton steps back through the
        // values while Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        update();
        onValueChange.onValueChange(this, value);
    }

    private void update() {
        setMessage(Component.empty().append(name).append(Component.literal(": ")).append(valueStringifier.apply(value)));
        setTooltip(tooltip.apply(value));
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();
        private Function<T, Tooltip> tooltip = v -> null;

        private Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        public Builder<T> withValues(List<T> values) {
            this.values = values;
            return this;
        }

        public Builder<T> withTooltip(Function<T, Tooltip> tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}
