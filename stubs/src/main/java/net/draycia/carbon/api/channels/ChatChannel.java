/* Stand-in for the CarbonChat API's chat channel: who may speak, who hears and how it renders. */
package net.draycia.carbon.api.channels;

import java.util.List;

import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.key.Keyed;
import net.kyori.adventure.text.Component;

public interface ChatChannel extends Keyed {

    ChannelPermissionResult speechPermitted(CarbonPlayer sender);

    ChannelPermissionResult hearingPermitted(CarbonPlayer player);

    List<Audience> recipients(CarbonPlayer sender);

    Component render(CarbonPlayer sender, Audience recipient, Component message, Component originalMessage);

    String quickPrefix();

    boolean shouldRegisterCommands();

    String commandName();

    List<String> commandAliases();

    String permission();

    double radius();

    boolean emptyRadiusRecipientsMessage();

    long cooldown();

    long playerCooldown(CarbonPlayer player);

    long startCooldown(CarbonPlayer player);
}
