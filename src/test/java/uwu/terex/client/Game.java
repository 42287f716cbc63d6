package uwu.terex.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The game started as a player starts it: the stand-in launcher in a JVM of its own, on this test's class path
 * (without Mod Menu's jar when asked), with its game folder. Commands are typed into it as a player types them.
 */
final class Game implements AutoCloseable {
    private static final String SYNC = "tick 0";

    final Path dir;
    private final Process process;
    private final Writer input;
    private final BufferedReader output;

    Game(Path dir, boolean modMenu) throws IOException {
        this.dir = dir;
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> modMenu || !entry.contains("modmenu"))
                .collect(Collectors.joining(File.pathSeparator));
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", dir.toString())
                .redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream());
        output = new BufferedReader(new InputStreamReader(process.getInputStream()));
    }

    /** Starts the game with Mod Menu, types the commands, quits, and returns all that the game printed. */
    static String play(Path dir, String... commands) throws IOException, InterruptedException {
        try (Game game = new Game(dir, true)) {
            return game.type(commands);
        }
    }

    /** Types the commands and returns what the game printed up to the end of the last one. */
    String type(String... commands) throws IOException {
        for (String command : commands) input.write(command + "\n");
        input.write(SYNC + "\n");
        input.flush();
        StringBuilder out = new StringBuilder();
        for (String line = output.readLine(); line != null && !line.equals("> " + SYNC); line = output.readLine()) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

    @Override
    public void close() throws IOException, InterruptedException {
        input.write("quit\n");
        input.close();
        process.waitFor(30, TimeUnit.SECONDS);
        process.destroy();
    }
}
