/*
 * Enforces a per-item and per-block tier policy on server players, loaded from a JSON config and
 * editable by staff in game. The event handlers ask denied, which checks the registry id against
 * the rules, the player's verification and VIP tier, and the handler cancels the event when it is
 * refused. change writes an edited copy of the rules to a temporary file and swaps it in,
 * replacing the in-memory rules only after the move succeeds. The warnings map is shared by every
 * handler, so denial messages are throttled per player. entries renders the current rules as menu
 * rows.
 */
package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

final class ItemPolicy {
    private static final Path FILE = Path.of("config/infinity-item-policy.json");
    private final SkyFeatures features;
    // Item or block id -> required tier; 0 blocks it for everyone, 1-3 is the minimum VIP tier.
    private JsonObject rules = new JsonObject();
    // Last time each player was warned, to throttle messages.
    private final Map<UUID, Long> warnings = new HashMap<>();

    ItemPolicy(SkyFeatures features) { this.features = features; }
    void start() throws Exception {
        if (Files.exists(FILE)) {
            // When the file is absent, rules stay empty. A symbolic link or a file over 65536
            // bytes is rejected before it is read.
            if (Files.isSymbolicLink(FILE) || Files.size(FILE) > 65536) throw new IllegalArgumentException("Item policy invalid");
            rules = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        }
        // Each key must be a lowercase namespace:path id and each value an integer from 0 to 3. A
        // non-numeric value makes getAsInt throw, so start fails as well.
        for (var r : rules.entrySet()) if (!r.getKey().matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || r.getValue().getAsInt()<0 || r.getValue().getAsInt()>3) throw new IllegalArgumentException("Item tier invalid");
    }
    /**
     * An empty stack is never denied. Otherwise the check uses the item's registry id, for example
     * "minecraft:stone".
     */
    boolean denied(ServerPlayer p, ItemStack stack) { return !stack.isEmpty() && denied(p, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()); }
    private boolean denied(ServerPlayer p, String id) {
        if (!rules.has(id)) return false;
        int tier = rules.get(id).getAsInt();
        // Example: a rule of 2 and a verified player at tier 1 gives 1 < 2, so the action is
        // denied. A null player is denied for any id that has a rule.
        boolean deny = tier == 0 || p == null || !NetworkAuth.verified(p) || features.tiers.tier(p) < tier;
        // At most one message per player every 2000 ms. Tier 0 gets the blocked text; other tiers
        // name the required plan from VipTiers.NAMES.
        if (deny && p != null) { long now=System.currentTimeMillis(); if(now-warnings.getOrDefault(p.getUUID(),0L)>2000){ warnings.put(p.getUUID(), now); features.send(p, tier==0 ? "Uso deste item bloqueado. Consulte /menu → Ajuda → Itens e limites." : "Este item requer o plano " + VipTiers.NAMES[tier] + " ou superior."); } }
        return deny;
    }
    /**
     * The click is cancelled if either the held item or the clicked block has a denying rule.
     */
    void useBlock(PlayerInteractEvent.RightClickBlock e) { if (e.getEntity() instanceof ServerPlayer p && (denied(p,e.getItemStack()) || denied(p, BuiltInRegistries.BLOCK.getKey(e.getLevel().getBlockState(e.getPos()).getBlock()).toString()))) e.setCanceled(true); }
    void useItem(PlayerInteractEvent.RightClickItem e) { if (e.getEntity() instanceof ServerPlayer p && denied(p,e.getItemStack())) e.setCanceled(true); }
    void attack(AttackEntityEvent e) { if (e.getEntity() instanceof ServerPlayer p && denied(p,p.getMainHandItem())) e.setCanceled(true); }
    /**
     * Only the placed block's id is checked, and only on the server side. A placer that is not a
     * ServerPlayer is passed as null, so any rule denies it.
     */
    void place(BlockEvent.EntityPlaceEvent e) { if(!e.getLevel().isClientSide() && denied(e.getEntity() instanceof ServerPlayer p ? p : null, BuiltInRegistries.BLOCK.getKey(e.getPlacedBlock().getBlock()).toString())) e.setCanceled(true); }
    /**
     * Breaking is judged by the main-hand tool, not by the block being broken.
     */
    void breakBlock(BlockEvent.BreakEvent e) { if (e.getPlayer() instanceof ServerPlayer p && denied(p,p.getMainHandItem())) e.setCanceled(true); }

    void register(RegisterCommandsEvent e) {
        // Usable only by a player who is staff and has permission level 2. banir stores tier 0,
        // liberar passes -1 to remove the rule, and vip stores the parsed plan. A plan that parses
        // to 0 or less changes nothing.
        e.getDispatcher().register(Commands.literal("icitem").requires(s -> s.isPlayer() && features.bridge.isStaff(s.getPlayer()) && s.hasPermission(2))
            .then(Commands.literal("banir").executes(c -> change(c.getSource().getPlayerOrException(),0)))
            .then(Commands.literal("liberar").executes(c -> change(c.getSource().getPlayerOrException(),-1)))
            .then(Commands.literal("vip").then(Commands.argument("plano", StringArgumentType.word()).suggests((c,b)->{for(String t:List.of("star","galaxy","infinity"))b.suggest(t);return b.buildFuture();}).executes(c -> { int tier=TierName.parse(StringArgumentType.getString(c,"plano")); return tier>0 ? change(c.getSource().getPlayerOrException(),tier):0; }))));
    }
    // A negative tier removes the rule; the file is replaced atomically and the rules change only on success.
    private int change(ServerPlayer p, int tier) {
        ItemStack item=p.getMainHandItem(); if(item.isEmpty()){features.send(p,"Segure o item que deseja configurar.");return 0;}
        String id=BuiltInRegistries.ITEM.getKey(item.getItem()).toString(); JsonObject next=rules.deepCopy(); if(tier<0)next.remove(id);else next.addProperty(id,tier);
        // The temporary file sits next to the config with a ".tmp" suffix. Any exception,
        // including the symlink check, leaves rules untouched, and a successful save is logged
        // with the actor's UUID.
        try{ Path tmp=FILE.resolveSibling(FILE.getFileName()+".tmp"); if(Files.isSymbolicLink(FILE)||Files.isSymbolicLink(tmp))throw new SecurityException(); Files.writeString(tmp,new GsonBuilder().setPrettyPrinting().create().toJson(next)); Files.move(tmp,FILE,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING); rules=next; System.out.println("InfinityItem: actor="+p.getUUID()+" item="+id+" tier="+tier); features.send(p,"Regra salva para "+id+"."); return 1; }
        catch(Exception failure){ features.send(p,"A regra anterior foi preservada. Não foi possível salvar."); return 0; }
    }
    /**
     * Each rule becomes a barrier row. With no rules, a single lime dye row is returned instead,
     * so the list is never empty.
     */
    List<NativeMenu.Entry> entries(){ List<NativeMenu.Entry> rows=new ArrayList<>(); for(var r:rules.entrySet()) rows.add(NativeMenu.entry(Items.BARRIER,r.getKey(),r.getValue().getAsInt()==0?"Uso e colocação bloqueados":"Uso e colocação: "+VipTiers.NAMES[r.getValue().getAsInt()]+" ou superior",null)); if(rows.isEmpty()) rows.add(NativeMenu.entry(Items.LIME_DYE,"Nenhum item bloqueado pela rede","As regras originais do modpack continuam valendo",null)); return rows; }
}
