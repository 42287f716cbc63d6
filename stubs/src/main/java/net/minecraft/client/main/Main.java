// Stand-in for Minecraft's client main class and game loop, started by the launcher. It runs the mods' client
// entrypoints, then takes typed commands, one a line, from standard input (help lists them). A game tick runs
// after every command, as the game goes on ticking while the player acts.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final String HELP = """
            show                    the current screen: numbered widgets, list rows (> marks the selected one)
            press <n|label>         press a button, or step a cycle button to its next value
            set <n|label> <value>   type text into an edit box, or drag a slider to a position from 0 to 1
            click <row>             click a row of the list; dblclick <row> double-clicks it
            enter                   press Enter on the selected row of the list
            esc                     press Escape
            mods                    open Mod Menu's Mods screen
            keys                    the controls: every key mapping and its key
            bind <mapping> <key>    assign a key (a letter or a digit) to a key mapping
            key <key>               press a key in the game
            clipboard [text]        show the clipboard, or set it to the text
            render <item> <trim|none> <light>   render an armor piece at a packed light, such as 0x500050
            tick [n]                run n game ticks of 50 ms
            quit                    leave the game""";

    private Main() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        System.out.println("Game started. Type help for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line.trim());
            try {
                run(mc, line.trim().split("\\s+", 2));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            mc.tick();
        }
    }

    private static void run(Minecraft mc, String[] cmd) throws Exception {
        String arg = cmd.length > 1 ? cmd[1] : "";
        switch (cmd[0]) {
            case "help" -> System.out.println(HELP);
            case "show" -> show(mc.screen);
            case "press" -> {
                AbstractWidget w = widget(mc.screen, arg);
                if (!w.active) System.out.println("inactive: " + w);
                else if (w instanceof Button b) b.onPress();
                else System.out.println("not a button: " + w);
            }
            case "set" -> {
                String[] a = arg.split("\\s+", 2);
                AbstractWidget w = widget(mc.screen, a[0]);
                String value = a.length > 1 ? a[1] : "";
                if (!w.active) System.out.println("inactive: " + w);
                else if (w instanceof EditBox box && box.isEditable()) box.setValue(value);
                else if (w instanceof OptionInstance.SliderButton<?> slider) slider.setValue(Double.parseDouble(value));
                else System.out.println("cannot be set: " + w);
            }
            case "click", "dblclick" -> {
                ObjectSelectionList<?> list = selectionList(mc.screen);
                int y = list.children().get(Integer.parseInt(arg)).getContentYMiddle();
                // The x is 0 because the list picks a row by its height alone.
                list.mouseClicked(new MouseButtonEvent(0, y, 0), cmd[0].equals("dblclick"));
            }
            case "enter" -> selectionList(mc.screen).keyPressed(new KeyEvent(KeyEvent.ENTER, 0, 0));
            case "esc" -> {
                if (mc.screen != null) mc.screen.onClose();
            }
            case "mods" -> {
                if (!FabricLoader.getInstance().isModLoaded("modmenu")) System.out.println("Mod Menu is not installed.");
                else mc.setScreen((Screen) Class.forName("com.terraformersmc.modmenu.gui.ModsScreen")
                        .getConstructor(Screen.class).newInstance(mc.screen));
            }
            case "keys" -> {
                for (KeyMapping k : mc.options.keyMappings) {
                    System.out.printf("%s [%s] (%s): %s%n", k.getName(), k.getCategory().label().getString(),
                            Component.translatable(k.getName()).getString(), k.getKey().getName());
                }
            }
            case "bind" -> {
                String[] a = arg.split("\\s+");
                mc.options.keyMappings.stream().filter(k -> k.getName().equals(a[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no key mapping " + a[0]))
                        .setKey(InputConstants.Key.of(a[1]));
            }
            case "key" -> {
                InputConstants.Key key = InputConstants.Key.of(arg);
                if (mc.screen != null) System.out.println("a screen is open; the game does not get the key");
                else mc.options.keyMappings.stream().filter(k -> k.getKey().equals(key)).forEach(KeyMapping::click);
            }
            case "clipboard" -> {
                if (arg.isEmpty()) System.out.println(mc.keyboardHandler.getClipboard());
                else mc.keyboardHandler.setClipboard(arg);
            }
            case "render" -> {
                String[] a = arg.split("\\s+");
                new EquipmentLayerRenderer().renderLayers(a[0], a[1].equals("none") ? null : a[1], Integer.decode(a[2]));
            }
            // Ticks run only here and after each command, whereas the game ticks twenty times a
            // second on its own timer; the 50 ms sleep copies that rate.
            case "tick" -> {
                for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) {
                    Thread.sleep(50);
                    mc.tick();
                }
            }
            default -> System.out.println("unknown command; type help");
        }
    }

    private static void show(Screen screen) {
        if (screen == null) {
            System.out.println("(in game, no screen)");
            return;
        }
        System.out.println("== " + screen.getTitle().getString() + " ==");
        List<AbstractWidget> widgets = widgets(screen);
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            StringBuilder line = new StringBuilder("[" + (i + 1) + "] " + w);
            if (!w.active) line.append("  (inactive)");
            if (w == screen.getFocused()) line.append("  (focused)");
            if (w.getTooltip() != null) line.append("  tooltip: ").append(w.getTooltip().message().getString());
            System.out.println(line);
            if (w instanceof ObjectSelectionList<?> list) {
                for (int r = 0; r < list.children().size(); r++) {
                    ObjectSelectionList.Entry<?> e = list.children().get(r);
                    GuiGraphicsExtractor g = new GuiGraphicsExtractor();
                    e.extractContent(g, 0, 0, false, 0);
                    System.out.println((e == list.getSelected() ? "  > row " : "    row ") + r + ": " + g.text());
                }
            }
        }
    }

    /** The screen's widgets, with the rows of an options list in its place. */
    private static List<AbstractWidget> widgets(Screen screen) {
        List<AbstractWidget> out = new ArrayList<>();
        for (AbstractWidget w : screen.renderables()) {
            if (w instanceof OptionsList list) out.addAll(list.children());
            else out.add(w);
        }
        return out;
    }

    /** A widget by its number in show, or the first one whose label starts with the text. */
    private static AbstractWidget widget(Screen screen, String ref) {
        if (screen == null) throw new IllegalStateException("no screen is open");
        List<AbstractWidget> widgets = widgets(screen);
        if (ref.matches("\\d+")) return widgets.get(Integer.parseInt(ref) - 1);
        return widgets.stream()
                .filter(w -> !(w instanceof StringWidget) && w.toString().toLowerCase().startsWith(ref.toLowerCase()))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no widget " + ref));
    }

    private static ObjectSelectionList<?> selectionList(Screen screen) {
        if (screen == null) throw new IllegalStateException("no screen is open");
        return (ObjectSelectionList<?>) screen.renderables().stream().filter(w -> w instanceof ObjectSelectionList)
                .findFirst().orElseThrow(() -> new IllegalStateException("no list on this screen"));
    }
}
