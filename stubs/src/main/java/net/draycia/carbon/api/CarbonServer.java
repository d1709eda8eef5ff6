/* Stand-in for the CarbonChat API's server: the online players and the console. */
package net.draycia.carbon.api;

import java.util.List;

import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.audience.Audience;

public interface CarbonServer {

    List<? extends CarbonPlayer> players();

    Audience console();
}
