/* Stand-in for the CarbonChat API's event type. */
package net.draycia.carbon.api.event;

public interface CarbonEvent {
}
