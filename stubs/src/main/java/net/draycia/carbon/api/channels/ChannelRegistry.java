/* Stand-in for the CarbonChat API's channel registry. */
package net.draycia.carbon.api.channels;

import java.util.Set;

import net.kyori.adventure.key.Key;

public interface ChannelRegistry {

    Set<Key> keys();

    void register(ChatChannel channel);

    ChatChannel channel(Key key);
}
