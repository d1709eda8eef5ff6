/* Stand-in for the CarbonChat API's event handler: subscribing to an event type. */
package net.draycia.carbon.api.event;

import java.util.function.Consumer;

public interface CarbonEventHandler {

    <T extends CarbonEvent> void subscribe(Class<T> type, Consumer<? super T> subscriber);
}
