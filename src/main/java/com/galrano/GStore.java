/*
 * Stores guilds, members, roles, invites, a cross-server event log and license checks in MongoDB,
 * all through one client opened by tryCreate. tryCreate takes the connection URI and database from
 * this mod's config first, then from cobblemon/main.json when its storageFormat is mongodb, then
 * from an economy config found by file name or by content. It returns null when there is no driver
 * or no URI, and guilds then stay off. The constructor builds the indexes that the insert and
 * update methods depend on for uniqueness, ranking and expiry. memberCount lives on the guild
 * document and changes only through addMemberCount, so callers must pair it with insertMember and
 * deleteMember themselves.
 */
package com.galrano;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Persistência das guildas no MongoDB.
 *  · URI da config própria; senão do {@code config/cobblemon/main.json}
 *    (storageFormat mongodb); senão do config do CobblemonBank (mongoConnectionString).
 *  · Sem driver/URI → null (guildas ficam desativadas).
 */
public final class GStore {

    /**
     * Shared parser that turns the config files into JsonObject trees.
     */
    private static final Gson GSON = new Gson();

    /**
     * The single client that every collection below comes from; close() releases it.
     */
    private final MongoClient client;
    private final MongoCollection<Document> guilds;
    private final MongoCollection<Document> members;
    private final MongoCollection<Document> invites;
    private final MongoCollection<Document> events;
    private final MongoCollection<Document> profiles; // MESMA colecção do Trainer Card
    private final MongoCollection<Document> licenses;
    /**
     * Readable label for the chosen database, returned by describe().
     */
    private final String where;

    /** Evento do logbook compartilhado entre servidores. */
    public record Event(UUID guildId, String type, UUID player, String text, long ts, String server) {}

    /**
     * Opens the client and builds every index at once, so a new store can take writes right away.
     * Index creation is synchronous, so any connection error closes the client and is thrown out of
     * this constructor and through tryCreate.
     */
    private GStore(String uri, String database) {
        this.client = MongoClients.create(uri);
        MongoDatabase db = client.getDatabase(database);
        this.guilds = db.getCollection("Guilds");
        this.members = db.getCollection("GuildMembers");
        this.invites = db.getCollection("GuildInvites");
        this.events = db.getCollection("GuildEvents");
        this.profiles = db.getCollection("TrainerCardProfiles");
        this.licenses = db.getCollection("ModLicenses");
        this.where = "MongoDB database '" + database + "'";
        try {
            // These two unique indexes give the case-insensitive name and exact tag uniqueness that
            // insertGuild reports through duplicate-key errors, so no read-before-write check is
            // needed.
            guilds.createIndex(Indexes.ascending("nameLower"), new IndexOptions().unique(true));
            guilds.createIndex(Indexes.ascending("tag"), new IndexOptions().unique(true));
            guilds.createIndex(Indexes.descending("memberCount")); // ranking barato
            members.createIndex(Indexes.ascending("guildId"));
            invites.createIndex(Indexes.ascending("player"));
            // An expiry of zero deletes an invite as soon as its expiresAtDate passes. The server's
            // TTL sweep runs only periodically, so invitesFor also filters expired invites itself.
            invites.createIndex(Indexes.ascending("expiresAtDate"), // TTL nativo
                    new IndexOptions().expireAfter(0L, TimeUnit.SECONDS));
            // Events are removed ten minutes after their at date, so a server that polls eventsAfter
            // less often than that misses the events in between.
            events.createIndex(Indexes.ascending("at"), // logbook TTL 10 min
                    new IndexOptions().expireAfter(10L, TimeUnit.MINUTES));
            // Supports the range filter and ascending sort in eventsAfter.
            events.createIndex(Indexes.ascending("ts"));
            guilds.countDocuments(); // SÍNCRONO: falha já aqui se o banco estiver fora
        } catch (RuntimeException e) {
            client.close(); // no open pool is left behind when the store fails to start
            throw e;
        }
    }

    /**
     * Returns null, never throws, when the driver is missing or no source yields a URI. Each
     * source is tried only while the URI is still blank.
     */
    static GStore tryCreate() {
        try {
            // Probing the driver class first turns a missing MongoDB jar into a null return
            // instead of a class-loading failure inside the constructor.
            Class.forName("com.mongodb.client.MongoClients");
        } catch (ClassNotFoundException | LinkageError e) {
            return null; // driver ausente → guildas desativadas
        }
        String uri = GConfig.mongoUri();
        String db = GConfig.database();
        // The cobblemon config supplies a URI only when this mod's own URI is blank. A database
        // name set in this mod's config still wins.
        if (uri.isBlank()) { // config do Cobblemon (storageFormat mongodb)
            JsonObject cobblemon = cobblemonConfig();
            if (cobblemon != null) {
                uri = str(cobblemon, "mongoDBConnectionString");
                // For example, if this mod's database is "x" and cobblemon names "y", "x" is used.
                // If this mod's database is blank, "y" is used.
                db = db.isBlank() ? str(cobblemon, "mongoDBDatabaseName") : db;
            }
        }
        // Reached when the cobblemon config is missing, not set to mongodb, or has a blank
        // connection string.
        if (uri.isBlank()) {
            JsonObject bank = bankConfig();
            if (bank == null) return null; // sem mongo → guildas desativadas
            uri = str(bank, "mongoConnectionString");
            db = db.isBlank() ? str(bank, "databaseName") : db;
        }
        if (uri.isBlank()) return null;
        // When every source leaves the database name blank, it falls back to "guilds".
        return new GStore(uri, db.isBlank() ? "guilds" : db);
    }

    /** Validade da chave: existe, ativa, não expirada E (se listar mods)
     *  contém {@code mod}. Lista vazia = todos. */
    public boolean keyValid(String hash, String mod) {
        // License documents are keyed by the hash itself.
        Document d = licenses.find(Filters.eq("_id", hash)).first();
        // A missing active field counts as active. Only an explicit false rejects the key.
        if (d == null || !d.getBoolean("active", true)) return false;
        // A mods value that is not a list, or is an empty list, allows every mod. A non-empty list
        // must contain this exact mod string.
        if (d.get("mods") instanceof List<?> l && !l.isEmpty() && !l.contains(mod)) return false;
        // Only a Date value sets an expiry, and it must be strictly in the future. An expiresAt
        // equal to the current moment already fails.
        if (d.get("expiresAt") instanceof Date dt && !dt.after(new Date())) return false;
        return true;
    }

    public String describe() { return where; }

    public void close() { client.close(); }

    /**
     * Returns "" for a null object, a missing key or a JSON null, so callers can test every config
     * value with isBlank.
     */
    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * Returns null when main.json is missing, cannot be read or parsed, or has a storageFormat
     * other than mongodb (compared case-insensitively). Any exception is swallowed.
     */
    private static JsonObject cobblemonConfig() {
        try {
            Path p = FabricLoader.getInstance()
                    .getConfigDir().resolve("cobblemon").resolve("main.json");
            if (!Files.exists(p)) return null;
            JsonObject o = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8),
                    JsonObject.class);
            return "mongodb".equalsIgnoreCase(str(o, "storageFormat")) ? o : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Localiza o config do CobblemonBank (nomes conhecidos; senão procura por
     *  assinatura) e devolve o JSON. */
    private static JsonObject bankConfig() {
        try {
            // The fixed candidate paths are checked in order, and the first one that exists is
            // used without looking at its content.
            Path dir = FabricLoader.getInstance().getConfigDir();
            Path found = null;
            // Nomes de pasta/arquivo possíveis da economia (CobblemonBank, etc.)
            for (String c : new String[]{
                    "cobblemonbank/config.json", "CobblemonBank/config.json", "cobblemonbank.json"}) {
                if (Files.exists(dir.resolve(c))) {
                    found = dir.resolve(c);
                    break;
                }
            }
            if (found == null) {
                // Otherwise it scans .json files up to two levels below the config directory. The
                // first file containing both key strings is taken, so which file wins follows the
                // walk order. Files that cannot be read are skipped.
                try (var s = Files.walk(dir, 2)) {
                    for (var p : (Iterable<Path>) s
                            .filter(f -> f.toString().endsWith(".json"))::iterator) {
                        try {
                            String text = Files.readString(p, StandardCharsets.UTF_8);
                            if (text.contains("mongoConnectionString")
                                    && text.contains("bankDestination")) {
                                found = p;
                                break;
                            }
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // Parse and I/O failures here, and in the walk above, are logged and give null.
            return found == null ? null
                    : GSON.fromJson(Files.readString(found, StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (Exception e) {
            Guilds.LOGGER.warn("Could not read the CobblemonBank config: {}", e.toString());
            return null;
        }
    }

    /**
     * Guild and member documents use the UUID's string form as _id.
     */
    private static Bson byId(UUID id) { return Filters.eq("_id", id.toString()); }

    /**
     * Accepts any numeric BSON type and widens it to long. A missing or non-numeric value reads as
     * 0.
     */
    private static long num(Object o) { return o instanceof Number n ? n.longValue() : 0L; }

    /**
     * A missing or non-string field reads as "".
     */
    private static String s(Document d, String k) {
        return d.getString(k) == null ? "" : d.getString(k);
    }

    /**
     * nameLower is stored beside name so that addRole can reject role names that differ only in
     * case. Perms are stored as enum constant names.
     */
    private static Document toDoc(Model.Role r) {
        List<String> perms = new ArrayList<>();
        for (Model.Perm p : r.perms()) perms.add(p.name());
        return new Document("id", r.id()).append("name", r.name())
                .append("nameLower", r.name().toLowerCase(Locale.ROOT))
                .append("priority", r.priority()).append("perms", perms);
    }

    // ---- guildas ----

    private static Model.Guild toGuild(Document d) {
        Model.Guild g = new Model.Guild();
        // _id and leader must hold valid UUID strings; otherwise UUID.fromString throws out of the
        // calling lookup.
        g.id = UUID.fromString(d.getString("_id"));
        g.name = s(d, "name");
        g.tag = s(d, "tag");
        g.description = s(d, "description");
        g.motd = s(d, "motd");
        g.leader = UUID.fromString(d.getString("leader"));
        g.createdAt = num(d.get("createdAt"));
        g.memberCount = (int) num(d.get("memberCount"));
        List<Document> roles = d.getList("roles", Document.class);
        if (roles != null) for (Document r : roles) {
            Set<Model.Perm> perms = EnumSet.noneOf(Model.Perm.class);
            List<?> raw = r.getList("perms", Object.class);
            if (raw != null) for (Object o : raw) {
                // Stored perm names that no longer match a Model.Perm constant are dropped, so
                // loading never fails on them.
                try { perms.add(Model.Perm.valueOf(String.valueOf(o)));
                } catch (IllegalArgumentException ignored) {}
            }
            g.roles.add(new Model.Role(s(r, "id"), s(r, "name"),
                    (int) num(r.get("priority")), perms));
        }
        // The default role is added to the returned object only and never written back. Every
        // loaded guild therefore resolves "member" even if its document lacks that role.
        if (g.role(Model.Role.DEFAULT_ID) == null) g.roles.add(Model.Role.defaultRole());
        return g;
    }

    private static Model.Member toMember(Document d) {
        // The player UUID is the _id, so a player has at most one member document.
        return new Model.Member(UUID.fromString(d.getString("_id")),
                UUID.fromString(d.getString("guildId")), s(d, "roleId"),
                num(d.get("joinedAt")), s(d, "name"));
    }

    public Model.Guild guildById(UUID id) {
        Document d = guilds.find(byId(id)).first();
        return d == null ? null : toGuild(d);
    }

    public Model.Guild guildByName(String name) {
        // Lowercasing with Locale.ROOT matches how insertGuild wrote nameLower, giving a
        // case-insensitive exact match.
        Document d = guilds.find(Filters.eq("nameLower", name.toLowerCase(Locale.ROOT)))
                .first();
        return d == null ? null : toGuild(d);
    }

    /** Top guildas por membros (índice em memberCount). */
    public List<Model.Guild> topGuilds(int limit) {
        List<Model.Guild> out = new ArrayList<>();
        // Ordered by memberCount, highest first, using the descending index. The order among equal
        // counts is left to the server.
        for (Document d : guilds.find().sort(Sorts.descending("memberCount"))
                .limit(limit))
            out.add(toGuild(d));
        return out;
    }

    /** @return null se ok, "name" ou "tag" conforme a colisão. */
    public String insertGuild(Model.Guild g) {
        List<Document> roles = new ArrayList<>();
        for (Model.Role r : g.roles) roles.add(toDoc(r));
        // memberCount is always written as 0, whatever g.memberCount holds. Members, the leader
        // included, must be counted afterwards through addMemberCount.
        Document d = new Document("_id", g.id.toString())
                .append("name", g.name).append("nameLower", g.name.toLowerCase(Locale.ROOT))
                .append("tag", g.tag).append("leader", g.leader.toString())
                .append("createdAt", g.createdAt).append("description", g.description)
                .append("motd", g.motd).append("memberCount", 0).append("roles", roles);
        try {
            guilds.insertOne(d);
            return null;
        } catch (MongoWriteException e) {
            // Only duplicate-key errors become a return value; every other write error propagates.
            // A message that names the tag index gives "tag", and any other duplicate, including a
            // repeated _id, gives "name".
            if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) throw e;
            return e.getError().getMessage().contains("index: tag_") ? "tag" : "name";
        }
    }

    /** Ajuste ATÔMICO de memberCount (join/sair). false = teto ({@code max}) atingido
     *  ou nada a ajustar. */
    public boolean addMemberCount(UUID guildId, int delta, int max) {
        // The bound sits in the filter, so check and increment happen in one server-side update.
        // With max 10 and count 9, a +1 matches and the count becomes 10; the next +1 matches
        // nothing and returns false. A delta of 0 takes the decrement branch and modifies nothing,
        // so it returns false.
        Bson filter = delta > 0
                ? Filters.and(byId(guildId), Filters.lt("memberCount", max))
                : Filters.and(byId(guildId), Filters.gt("memberCount", 0));
        return guilds.updateOne(filter, Updates.inc("memberCount", delta)).getModifiedCount() > 0;
    }

    public void setLeader(UUID guildId, UUID leader) {
        guilds.updateOne(byId(guildId), Updates.set("leader", leader.toString()));
    }

    public void setInfo(UUID guildId, String field, String value) {
        // field is used directly as the document key, so it must be one of the names toGuild
        // reads, such as description or motd.
        guilds.updateOne(byId(guildId), Updates.set(field, value));
    }

    public void deleteGuild(UUID guildId) {
        // Three separate deletes with no transaction: the guild document, then its members and
        // pending invites by guildId string. Its events are left for the TTL index to remove.
        guilds.deleteOne(byId(guildId));
        members.deleteMany(Filters.eq("guildId", guildId.toString()));
        invites.deleteMany(Filters.eq("guildId", guildId.toString()));
    }

    // ---- membros ----

    public Model.Member member(UUID player) {
        Document d = members.find(byId(player)).first();
        return d == null ? null : toMember(d);
    }

    public List<Model.Member> members(UUID guildId) {
        List<Model.Member> out = new ArrayList<>();
        // Oldest member first.
        for (Document d : members.find(Filters.eq("guildId", guildId.toString()))
                .sort(Sorts.ascending("joinedAt")))
            out.add(toMember(d));
        return out;
    }

    /** false se o player já está (_id único = uma guilda por player). */
    public boolean insertMember(Model.Member m) {
        try {
            // The unique _id turns a second guild for the same player into a duplicate-key error.
            // memberCount is not touched here.
            members.insertOne(new Document("_id", m.player().toString())
                    .append("guildId", m.guildId().toString()).append("roleId", m.roleId())
                    .append("joinedAt", m.joinedAt()).append("name", m.name()));
            return true;
        } catch (MongoWriteException e) {
            if (e.getError().getCategory() == ErrorCategory.DUPLICATE_KEY) return false;
            throw e;
        }
    }

    public void deleteMember(UUID player) {
        members.deleteOne(byId(player));
    }

    public void renameMember(UUID player, String name) {
        members.updateOne(byId(player), Updates.set("name", name));
    }

    public void setMemberRole(UUID player, String roleId) {
        members.updateOne(byId(player), Updates.set("roleId", roleId));
    }

    // ---- cargos ----

    /** false se id ou nome repetido. */
    public boolean addRole(UUID guildId, Model.Role r) {
        // Ne on an array path matches only when no element has that value. The push therefore
        // happens only if both the id and the lowercase name are new, and 0 modified also covers a
        // missing guild.
        Bson filter = Filters.and(byId(guildId),
                Filters.ne("roles.id", r.id()),
                Filters.ne("roles.nameLower", r.name().toLowerCase(Locale.ROOT)));
        return guilds.updateOne(filter, Updates.push("roles", toDoc(r))).getModifiedCount() > 0;
    }

    public void updateRole(UUID guildId, Model.Role r) {
        List<String> perms = new ArrayList<>();
        for (Model.Perm p : r.perms()) perms.add(p.name());
        // The positional $ targets the first role whose id matches. The id itself never changes,
        // and the new name is not checked against the other roles.
        guilds.updateOne(Filters.and(byId(guildId), Filters.eq("roles.id", r.id())),
                Updates.combine(Updates.set("roles.$.name", r.name()),
                        Updates.set("roles.$.nameLower", r.name().toLowerCase(Locale.ROOT)),
                        Updates.set("roles.$.priority", r.priority()),
                        Updates.set("roles.$.perms", perms)));
    }

    /** Remove o cargo e reatribui quem o tinha ao fallback. */
    public void deleteRole(UUID guildId, String roleId, String fallbackRoleId) {
        // Removes every role element with that id, then moves this guild's holders of the role to
        // fallbackRoleId. fallbackRoleId is used as given, with no check that it exists.
        guilds.updateOne(byId(guildId), Updates.pull("roles", new Document("id", roleId)));
        members.updateMany(Filters.and(Filters.eq("guildId", guildId.toString()),
                Filters.eq("roleId", roleId)), Updates.set("roleId", fallbackRoleId));
    }

    // ---- convites ----

    public void putInvite(Model.Invite i) {
        // expiresAt keeps the epoch millis for the read-side check in invitesFor. expiresAtDate
        // holds the same instant as a BSON date for the TTL index.
        Document d = new Document("guildId", i.guildId().toString())
                .append("guildName", i.guildName()).append("guildTag", i.guildTag())
                .append("player", i.player().toString())
                .append("invitedBy", i.invitedBy().toString())
                .append("invitedByName", i.invitedByName())
                .append("expiresAt", i.expiresAt())
                .append("expiresAtDate", new Date(i.expiresAt()));
        // The "guildId:player" _id plus upsert keeps one invite per guild and player. Inviting
        // again replaces the old invite and pushes its expiry forward.
        invites.replaceOne(Filters.eq("_id", i.guildId() + ":" + i.player()),
                d.append("_id", i.guildId() + ":" + i.player()),
                new ReplaceOptions().upsert(true));
    }

    public List<Model.Invite> invitesFor(UUID player) {
        List<Model.Invite> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Uses the player index. An invite expiring exactly at now is skipped by the check below.
        for (Document d : invites.find(Filters.eq("player", player.toString()))) {
            if (num(d.get("expiresAt")) <= now) continue; // TTL pode ter delay
            out.add(new Model.Invite(UUID.fromString(d.getString("guildId")), s(d, "guildName"),
                    s(d, "guildTag"), player, UUID.fromString(d.getString("invitedBy")),
                    s(d, "invitedByName"), num(d.get("expiresAt"))));
        }
        return out;
    }

    public void deleteInvitesFor(UUID player) {
        // Clears this player's invites from every guild.
        invites.deleteMany(Filters.eq("player", player.toString()));
    }

    public void deleteInvite(UUID guildId, UUID player) {
        invites.deleteOne(Filters.eq("_id", guildId + ":" + player));
    }

    // ---- logbook entre nós ----

    public void insertEvent(Event e) {
        // A null player is stored as "", which eventsAfter maps back to null. at is built from ts
        // so that the TTL index can expire the event.
        events.insertOne(new Document("guildId", e.guildId().toString()).append("type", e.type())
                .append("player", e.player() == null ? "" : e.player().toString())
                .append("text", e.text()).append("ts", e.ts()).append("server", e.server())
                .append("at", new Date(e.ts())));
    }

    public List<Event> eventsAfter(long ts) {
        List<Event> out = new ArrayList<>();
        // Strictly after the given ts, oldest first, at most 200 per call. A caller passes the
        // last ts it received to read the next batch.
        for (Document d : events.find(Filters.gt("ts", ts))
                .sort(Sorts.ascending("ts")).limit(200)) {
            String p = s(d, "player");
            out.add(new Event(UUID.fromString(d.getString("guildId")), s(d, "type"),
                    p.isEmpty() ? null : UUID.fromString(p), s(d, "text"), num(d.get("ts")),
                    s(d, "server")));
        }
        return out;
    }

    /** UUID pelo nome, na MESMA colecção do Trainer Card (case-insensitive). */
    public UUID uuidByName(String name) {
        // Any failure, including an _id that is not a valid UUID, gives null, the same as an
        // unknown name.
        try {
            Document d = profiles.find(Filters.eq("nameLower",
                    name.toLowerCase(Locale.ROOT))).first();
            return d == null ? null : UUID.fromString(d.getString("_id"));
        } catch (Exception ignored) {
            return null;
        }
    }
}
