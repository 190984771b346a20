package br.com.lorrotra.network;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@Mod(value = "infinitynetwork", dist = Dist.CLIENT)
public final class NetworkClient {
    static void login(NetworkAuth.Request request, IPayloadContext context) {
        // The request switches on the network chat styling and opens the login screen, which sends
        // the reply.
        NetworkTab.active = true;
        Minecraft.getInstance().setScreen(new NetworkLoginScreen(request, context, Minecraft.getInstance().screen));
    }
    static void result(NetworkAuth.Result result) {
        // Results that arrive when the login screen is not open are dropped.
        if (Minecraft.getInstance().screen instanceof NetworkLoginScreen screen) screen.result(result);
    }

}
