/* Stand-in for the CarbonChat API's event fired when the channel registry is built. */
package net.draycia.carbon.api.event.events;

import net.draycia.carbon.api.channels.ChannelRegistry;
import net.draycia.carbon.api.event.CarbonEvent;

public record CarbonChannelRegisterEvent(ChannelRegistry channelRegistry) implements CarbonEvent {
}
