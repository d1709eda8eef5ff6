/*
 * Gates the mod on a server key. refresh reads the key, hashes it with SHA-256, asks a Check
 * whether the hash is valid and stores the answer in ok. start runs one refresh immediately and
 * schedules repeats on a single daemon thread. receiver wraps client-to-server handlers so that
 * they do nothing while ok is false.
 */
package com.galrano;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;

/**
 * Validação da chave do servidor.
 *
 * <p>A chave fica em <b>config/trainercard/server.key</b> (no servidor); o hash SHA-256 dela é
 * passado a um {@link Check}, agora e a cada <b>10 minutos</b>. Enquanto a chave não for aceita,
 * os payloads recebidos do cliente são descartados.
 */
public final class ServerKey {

    private ServerKey() {
    }

    /** Thread daemon que repete a verificação periodicamente. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "guilds-serverkey");
        t.setDaemon(true);
        return t;
    });

    private static volatile boolean ok;
    private static boolean started;
    /**
     * Last logged state, either "ok" or a failure reason. It starts empty, so the first refresh
     * always logs.
     */
    private static String lastState = "";

    public static boolean ok() {
        return ok;
    }

    /** Confere se o hash da chave é válido. */
    public interface Check {
        boolean valid(String hash) throws Exception;
    }

    /** Confere a chave agora e a cada 10 minutos. O agendamento só é criado uma vez. */
    public static synchronized void start(Check check) {
        // Every call re-checks at once, but only the first call schedules. A later call's Check is
        // used for that single refresh, while the timer keeps using the first one.
        refresh(check);
        if (started) {
            return;
        }
        started = true;
        // With a fixed delay, each check starts 10 minutes after the previous one finishes, so a
        // slow Check never overlaps itself.
        TIMER.scheduleWithFixedDelay(() -> refresh(check), 10, 10, TimeUnit.MINUTES);
    }

    private static void refresh(Check check) {
        boolean now = false;
        String why = "";
        try {
            String key = readKey();
            if (key.isEmpty()) {
                why = "no server key (create config/trainercard/server.key with the key of this server)";
            } else {
                now = check.valid(hash(key));
            }
            if (!now && why.isEmpty()) {
                why = "the server key is not registered, or was revoked";
            }
        } catch (Throwable t) {
            // Falha na verificação: mantém o estado anterior.
            why = "the key could not be checked (" + t.getClass().getSimpleName() + ")";
            // On any Throwable, ok keeps its prior value. If ok was true, the state stays "ok" and
            // nothing is logged. If it was false, the error reason is logged.
            now = ok;
        }
        ok = now;
        String state = now ? "ok" : why;
        // Logging only on change means a key that fails every 10 minutes for the same reason warns
        // once. A different reason warns again.
        if (!state.equals(lastState)) {
            lastState = state;
            if (now) {
                Guilds.LOGGER.info("Server key accepted: Guilds is active");
            } else {
                Guilds.LOGGER.warn("Guilds is DISABLED: {}", why);
            }
        }
    }

    /** Lê a chave configurada. Vazia significa que não foi fornecida. */
    private static String readKey() throws Exception {
        Path p = FabricLoader.getInstance().getConfigDir().resolve("trainercard").resolve("server.key");
        if (!Files.exists(p)) {
            return "";
        }
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            String l = line.strip();
            // Blank lines and lines starting with # are skipped. The first other line, stripped,
            // is the key, and any lines after it are ignored.
            if (!l.isEmpty() && !l.startsWith("#")) {
                return l;
            }
        }
        return "";
    }

    /** SHA-256 da chave em hex. */
    static String hash(String key) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            // Two lowercase hex digits per byte turn the 32-byte digest into a 64-character
            // string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Registra o receiver de um payload C2S e o descarta enquanto a mod não estiver liberada.
     */
    public static <T extends class_8710> void receiver(class_8710.class_9154<T> id,
                                                       ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        ServerPlayNetworking.registerGlobalReceiver(id, (payload, ctx) -> {
            // Payloads that arrive while ok is false are dropped without calling the handler.
            if (!ok) return;
            try {
                handler.receive(payload, ctx);
            } catch (Throwable t) {
                Guilds.LOGGER.warn("error handling {}: {}", id.comp_2242(), t.toString());
            }
        });
    }

}
