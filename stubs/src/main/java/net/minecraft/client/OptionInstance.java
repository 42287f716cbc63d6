// Stand-in for Minecraft's OptionInstance: an option's caption, tooltip, value and value set. A LazyEnum makes
// a cycle button; UnitDouble.xmap makes a slider whose 0..1 position is mapped to the value, as dragging does.
package net.minecraft.client;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    /**
     * The codec argument is dropped, so this stub can neither save nor load the value, unlike
     * Minecraft, which keeps the codec to write the option to its options file and read it back.
     */
    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, Codec<T> codec, T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, T initialValue, Consumer<T> onValueUpdate) {
        this(captionKey, tooltip, toString, values, null, initialValue, onValueUpdate);
    }

    /** A new value is kept and reported; the same value again changes nothing. */
    public void set(T newValue) {
        // No check runs here, although Minecraft first passes the value through the value set's
        // validateValue and falls back to the initial value when it is rejected; LazyEnum's
        // validateValue is never called.
        if (Objects.equals(value, newValue)) return;
        value = newValue;
        onValueUpdate.accept(newValue);
    }

    public AbstractWidget createButton(Options options, int x, int y, int width) {
        return values.createButton(this, x, y, width);
    }

    private Component label() { return toString.toString(caption, value); }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    public interface ValueSet<T> {
        AbstractWidget createButton(OptionInstance<T> option, int x, int y, int width);
    }

    public record LazyEnum<T>(Supplier<List<T>> values, Function<T, Optional<T>> validateValue, Codec<T> codec)
            implements ValueSet<T> {
        @Override
        public AbstractWidget createButton(OptionInstance<T> option, int x, int y, int width) {
            return CycleButton.<T>builder(v -> option.toString.toString(option.caption, v), option.value)
                    .withValues(values.get())
                    .withTooltip(option.tooltip::apply)
                    .create(x, y, width, 20, option.caption, (button, v) -> option.set(v));
        }
    }

    public enum UnitDouble {
        INSTANCE;

        public <R> SliderableValueSet<R> xmap(DoubleFunction<? extends R> to, ToDoubleFunction<? super R> from) {
            return new SliderableValueSet<>(to, from);
        }
    }

    public record SliderableValueSet<R>(DoubleFunction<? extends R> toValue, ToDoubleFunction<? super R> toSliderValue)
            implements ValueSet<R> {
        @Override
        public AbstractWidget createButton(OptionInstance<R> option, int x, int y, int width) {
            return new SliderButton<>(option, this, x, y, width);
        }
    }

    /** Shows the option's label and tooltip; setValue drags the handle to a position in 0..1. */
    public static final class SliderButton<R> extends AbstractWidget {
        private final OptionInstance<R> option;
        private final SliderableValueSet<R> values;

        private SliderButton(OptionInstance<R> option, SliderableValueSet<R> values, int x, int y, int width) {
            super(x, y, width, 20, option.label());
            this.option = option;
            this.values = values;
            setTooltip(option.tooltip.apply(option.value));
        }

        public void setValue(double position) {
            option.set(values.toValue().apply(Mth.clamp(position, 0.0, 1.0)));
            setMessage(option.label());
            setTooltip(option.tooltip.apply(option.value));
        }
    }
}
