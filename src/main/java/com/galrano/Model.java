/*
 * Plain data types for guild logic: a Guild keeps its roles in a list, a Member points at a guild
 * and a role by id, and Membership joins the two to answer hierarchy questions. Every role lookup
 * goes through Guild.role, so a roleId missing from the list gives rank 0, no permissions and the
 * name "Membro". The leader is found by comparing the player with Guild.leader and bypasses roles
 * entirely.
 */
package com.galrano;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Small public model of guilds: guilds, their roles (name, priority and permissions), members
 * and invites.
 *
 * <p>The hierarchy is defined by {@link Role#priority()} (higher = more power). The leader always
 * sits at the top (rank {@link Integer#MAX_VALUE}) and has all permissions, no matter what role
 * they hold. The default role has no permissions.
 */
public final class Model {

    private Model() {
    }

    public enum Perm {
        INVITE,
        KICK,
        ASSIGN_ROLES,
        MANAGE_ROLES,
        EDIT_INFO,
        MUTE_CHAT
    }

    /** A guild role. */
    public record Role(String id, String name, int priority, Set<Perm> perms) {
        /** Id of the default role. */
        public static final String DEFAULT_ID = "member";

        /**
         * Returns a new instance on each call with priority 10 and an empty EnumSet, so changing
         * one result's perms does not affect later calls.
         */
        public static Role defaultRole() {
            return new Role(DEFAULT_ID, "Membro", 10, EnumSet.noneOf(Perm.class));
        }
    }

    /** A guild with its roles. */
    public static final class Guild {
        public UUID id;
        public String name = "";
        public String tag = "";
        public String description = "";
        public String motd = "";
        public UUID leader;
        public long createdAt;
        public int memberCount;
        public List<Role> roles = new ArrayList<>();

        /**
         * Linear search by id. With duplicate ids the first entry wins, and an unknown or null
         * roleId returns null rather than throwing.
         */
        public Role role(String roleId) {
            for (Role r : roles) if (r.id().equals(roleId)) return r;
            return null;
        }

        /**
         * Prefers the guild's own "member" entry, so a guild can customise it. Without one, the
         * built-in role with no permissions is used.
         */
        public Role defaultRole() {
            Role r = role(Role.DEFAULT_ID);
            return r != null ? r : Role.defaultRole();
        }
    }

    /** A guild member with their current role. */
    public record Member(UUID player, UUID guildId, String roleId, long joinedAt, String name) {
        /**
         * Membership.leader() compares the player with Guild.leader, not the roleId with this
         * constant.
         */
        public static final String LEADER_ROLE = "leader";
    }

    /** A pending invite. */
    public record Invite(UUID guildId, String guildName, String guildTag,
                         UUID player, UUID invitedBy, String invitedByName, long expiresAt) {
    }

    /** Membership of a player together with their guild. */
    public record Membership(Member member, Guild guild) {
        public boolean leader() {
            return member.player().equals(guild.leader);
        }

        /** Position in the hierarchy (greater = more power). Leader = top of the ladder. */
        public int rank() {
            // Example: the leader gets 2147483647 and a default-role member gets 10. A member
            // whose role was removed from the list gets 0, below everyone.
            if (leader()) return Integer.MAX_VALUE;
            Role r = guild.role(member.roleId());
            return r == null ? 0 : r.priority();
        }

        /** Does he have a given permission? (The leader always has all of them.) */
        public boolean can(Perm p) {
            if (leader()) return true;
            Role r = guild.role(member.roleId());
            return r != null && r.perms().contains(p);
        }

        public String roleName() {
            if (leader()) return "Líder";
            Role r = guild.role(member.roleId());
            return r == null ? "Membro" : r.name();
        }
    }

    /** Domain error with a message suitable for showing to the player. */
    public static final class GuildException extends RuntimeException {
        public GuildException(String message) {
            // Passing false for writableStackTrace skips capturing a stack trace, so throwing this
            // for ordinary player errors is cheap. Suppression is disabled as well.
            super(message, null, false, false);
        }
    }
}
