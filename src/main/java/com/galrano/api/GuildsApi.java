/*
 * Exposes a single lookup, of, which delegates to GService.apiInfo. Any Throwable, Errors
 * included, is turned into null, so callers must always handle a null result.
 */
package com.galrano.api;

import com.galrano.GService;

import java.util.UUID;

/**
 * Public read-only API to look up a player's guild.
 */
public final class GuildsApi {

    private GuildsApi() {
    }

    /**
     * A player's guild, resolved for display: the guild name and tag, the player's role, the leader,
     * MOTD, description and member count.
     */
    public record Info(String name, String tag, String role, String leader, String motd,
                       String description, int members) {
    }

    /**
     * Returns the guild info for {@code player}. Failures resolve to {@code null} rather than
     * throwing.
     */
    public static Info of(UUID player) {
        try {
            return GService.apiInfo(player);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
