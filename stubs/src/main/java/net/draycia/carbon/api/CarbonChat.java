/* Stand-in for the CarbonChat API's entry point. */
package net.draycia.carbon.api;

import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.event.CarbonEventHandler;

public interface CarbonChat {

    CarbonEventHandler eventHandler();

    ChannelRegistry channelRegistry();

    CarbonServer server();
}
