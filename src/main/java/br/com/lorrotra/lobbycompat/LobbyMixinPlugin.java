/*
 * Mixin config plugin that rewrites the merged player mixin class after it is applied. In that
 * class it prepends a guard to each matching handler. When LobbyClientSession.social() is true,
 * the guard returns early, so the original handler body is skipped. When social() is false, the
 * handler runs as usual. If the guarded count is not exactly three, class loading stops with an
 * exception.
 */
package br.com.lorrotra.lobbycompat;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class LobbyMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String packageName) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Every mixin in the config is applied; nothing is filtered here.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no extra mixins beyond the config's list.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Only the player mixin's target is rewritten; all other mixins pass through.
        if (!mixinClassName.endsWith(".LobbyPlayerMixin")) {
            return;
        }
        int guarded = guardForbiddenHooks(targetClass);
        if (guarded != 3) {
            // Failing here, rather than running with some hooks unguarded, shows up right away
            // when the expected handlers were not found.
            throw new IllegalStateException("Expected three Forbidden Arcanus 2.6.1 player hooks, found " + guarded);
        }
        System.out.println("[InfinityLobbyCompat] installed three endpoint-scoped Forbidden Arcanus hook guards");
    }

    /**
     * Handlers are matched by a name fragment plus an exact descriptor, because applied handler
     * names carry extra prefixes. The method returns how many handlers were guarded.
     */
    static int guardForbiddenHooks(ClassNode targetClass) {
        int guarded = 0;
        for (MethodNode method : targetClass.methods) {
            boolean aiStepHook = method.name.contains("forbiddenArcanus_aiStep")
                && method.desc.equals("(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V");
            boolean seaPrismHook = method.name.contains("forbiddenArcanus_getDigSpeed$seaPrismModifier")
                && method.desc.equals("(Lnet/minecraft/world/entity/player/Player;)Z");
            if (!aiStepHook && !seaPrismHook) {
                continue;
            }

            InsnList guard = new InsnList();
            LabelNode normal = new LabelNode();
            guard.add(new MethodInsnNode(
                Opcodes.INVOKESTATIC,
                "br/com/lorrotra/lobbycompat/LobbyClientSession",
                "social",
                "()Z",
                false
            ));
            // IFEQ jumps to the original code when social() returns false (0).
            guard.add(new JumpInsnNode(Opcodes.IFEQ, normal));
            if (seaPrismHook) {
                // Loads local slot 1, the Player argument of the instance handler, and returns its
                // onGround() result in place of the handler's own result.
                guard.add(new VarInsnNode(Opcodes.ALOAD, 1));
                guard.add(new MethodInsnNode(
                    Opcodes.INVOKEVIRTUAL,
                    "net/minecraft/world/entity/player/Player",
                    "onGround",
                    "()Z",
                    false
                ));
                guard.add(new InsnNode(Opcodes.IRETURN));
            } else {
                // For the void aiStep handler, returning right away skips its whole body.
                guard.add(new InsnNode(Opcodes.RETURN));
            }
            guard.add(normal);
            // insert with no anchor puts the guard before all existing instructions, so it runs
            // first.
            method.instructions.insert(guard);
            guarded++;
        }
        return guarded;
    }
}
