/* Stand-in for the CarbonChat API's permission answer: allowed, or denied with a reason. */
package net.draycia.carbon.api.channels;

import net.kyori.adventure.text.Component;

public record ChannelPermissionResult(boolean permitted, Component reason) {

    public static ChannelPermissionResult allowed() {
        return new ChannelPermissionResult(true, Component.empty());
    }

    public static ChannelPermissionResult denied(Component reason) {
        return new ChannelPermissionResult(false, reason);
    }
}
