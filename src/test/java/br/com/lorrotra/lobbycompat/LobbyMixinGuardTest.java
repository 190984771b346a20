/*
 * Checks that LobbyMixinPlugin.postApply rewrites three named hook methods on the merged Player
 * class, so that they return early during a lobby session and run their original bodies otherwise.
 * player builds that class with ASM, and call invokes a hook reflectively, handing back any
 * exception it threw. The test defines the rewritten bytes as a real class and calls its hooks
 * before and after connecting to the lobby.
 */
package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.objectweb.asm.Opcodes.*;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class LobbyMixinGuardTest {
    private static final String TARGET = "net.minecraft.world.entity.player.Player";
    private static final String MIXIN = "br.com.lorrotra.lobbycompat.mixin.LobbyPlayerMixin";
    /**
     * CI is the descriptor of the two void aiStep hooks, and PRISM is that of the dig-speed hook,
     * which takes a Player and returns boolean.
     */
    private static final String CI = "(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V";
    private static final String PRISM = "(Lnet/minecraft/world/entity/player/Player;)Z";
    private static final String AI_A = "handler$zza000$forbiddenArcanus_aiStep";
    private static final String AI_B = "handler$zzb000$forbiddenArcanus_aiStep";
    private static final String DIG = "modify$zzc000$forbiddenArcanus_getDigSpeed$seaPrismModifier";

    /** The merged Player as mixin hands it over: hooks whose original bodies throw (void) or answer false. */
    private static ClassNode player(String... namesAndDescs) {
        ClassNode node = new ClassNode();
        // The class keeps Player's internal name so postApply treats it as the target, and the
        // public no-arg constructor lets the test instantiate it later.
        node.visit(V21, ACC_PUBLIC, TARGET.replace('.', '/'), null, "java/lang/Object", null);
        MethodVisitor init = node.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(ALOAD, 0);
        init.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitInsn(RETURN);
        // Arguments come in name/descriptor pairs. A boolean descriptor gets a body returning
        // false and any other a body throwing IllegalStateException, so a call shows whether the
        // original body ran.
        for (int i = 0; i < namesAndDescs.length; i += 2) {
            MethodVisitor m = node.visitMethod(ACC_PUBLIC, namesAndDescs[i], namesAndDescs[i + 1], null, null);
            if (namesAndDescs[i + 1].endsWith("Z")) {
                m.visitInsn(ICONST_0);
                m.visitInsn(IRETURN);
            } else {
                m.visitTypeInsn(NEW, "java/lang/IllegalStateException");
                m.visitInsn(DUP);
                m.visitMethodInsn(INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "()V", false);
                m.visitInsn(ATHROW);
            }
        }
        return node;
    }

    private static Object call(Object target, String name, Class<?> param, Object arg) throws Exception {
        // getMethod needs the exact parameter class. An exception thrown inside the hook is
        // returned instead of raised, and a null from a void method means it returned normally.
        Method method = target.getClass().getMethod(name, param);
        try {
            return method.invoke(target, arg);
        } catch (InvocationTargetException e) {
            return e.getCause();
        }
    }

    @Test
    void postApplyGuardsExactlyTheThreeForbiddenArcanusHooksWithTheLobbySession() throws Exception {
        LobbyMixinPlugin plugin = new LobbyMixinPlugin();
        // This class lacks AI_B. postApply for another mixin name leaves it alone, but for the
        // lobby player mixin it throws, so all three hooks must be present.
        ClassNode partial = player(AI_A, CI, DIG, PRISM);
        assertDoesNotThrow(() -> plugin.postApply(TARGET, partial, MIXIN.replace("Player", "Items"), null));
        assertThrows(IllegalStateException.class, () -> plugin.postApply(TARGET, partial, MIXIN, null));

        // The same name with another descriptor is not a hook and stays unguarded.
        ClassNode node = player(AI_A, CI, AI_B, CI, DIG, PRISM, "forbiddenArcanus_aiStep", "()V");
        plugin.postApply(TARGET, node, MIXIN, null);
        // Lookup.defineClass accepts only a class in the lookup class's package, hence the rename
        // into this package. COMPUTE_FRAMES recomputes stack frames for the rewritten bodies.
        node.name = "br/com/lorrotra/lobbycompat/GuardedPlayer";
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        node.accept(writer);
        Object hooks = MethodHandles.lookup().defineClass(writer.toByteArray()).getConstructor().newInstance();

        // Outside a lobby session every original body runs.
        assertInstanceOf(IllegalStateException.class, call(hooks, AI_A, CallbackInfo.class, null));
        assertInstanceOf(IllegalStateException.class, call(hooks, AI_B, CallbackInfo.class, null));
        assertEquals(false, call(hooks, DIG, Player.class, null));

        // In the lobby (loopback endpoint allowed) aiStep returns early and the dig hook answers onGround().
        System.setProperty("taltevan.hub.compat.loopback", "true");
        Minecraft mc = Minecraft.getInstance();
        ConnectScreen.startConnecting(new TitleScreen(), mc, ServerAddress.parseString("127.0.0.1:26775"),
            new ServerData("Lobby", "127.0.0.1:26775", ServerData.Type.OTHER), false, null);
        assertEquals(null, call(hooks, AI_A, CallbackInfo.class, null));
        assertEquals(null, call(hooks, AI_B, CallbackInfo.class, null));
        mc.player.setOnGround(true);
        // Inside the session, the dig hook answers the player's onGround flag instead of the
        // original false.
        assertEquals(true, call(hooks, DIG, Player.class, mc.player));
        // The same-named method with descriptor ()V was left unguarded and still throws, wrapped
        // by reflection in InvocationTargetException.
        assertThrows(InvocationTargetException.class, () -> hooks.getClass().getMethod("forbiddenArcanus_aiStep").invoke(hooks));
    }
}
