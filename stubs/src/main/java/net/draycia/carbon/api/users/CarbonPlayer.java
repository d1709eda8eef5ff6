/* Stand-in for the CarbonChat API's player: an audience with a UUID and a display name. */
package net.draycia.carbon.api.users;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CarbonPlayer extends Audience {

    UUID uuid();

    Component displayName();
}
