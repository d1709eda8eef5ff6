/* Stand-in for the CarbonChat API's provider: the running CarbonChat, once registered. */
package net.draycia.carbon.api;

public final class CarbonChatProvider {

    private static volatile CarbonChat instance;

    private CarbonChatProvider() {
    }

    public static CarbonChat carbonChat() {
        CarbonChat c = instance;
        if (c == null) throw new IllegalStateException("CarbonChat is not loaded yet");
        return c;
    }

    public static void register(CarbonChat carbon) {
        instance = carbon;
    }
}
