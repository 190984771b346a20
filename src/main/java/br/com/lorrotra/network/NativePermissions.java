/*
 * Stores permission groups (a chat prefix plus permission nodes) and player-to-group assignments
 * in a JSON file, and mirrors each verified player's group into FTB Ranks through reflection.
 * start loads or seeds the file, resolves the FTB Ranks API, and only then publishes the instance
 * in a static field that the static prefix, tier and staff lookups read. The /pex command edits
 * the JSON, and persist writes it and re-runs sync for every online player. sync swaps the
 * player's managed ranks for the rank of their group, and a per-UUID cache lets it skip players
 * whose group has not changed.
 */
package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class NativePermissions {
	/**
	 * Assigned only as the last step of start, so until start finishes the static lookups return
	 * null, 0 or false.
	 */
	private static NativePermissions active;
	private static final Path FILE = Path.of("config/infinity-permissions.json");
	private final SkyFeatures features;
	private JsonObject data = new JsonObject();
	/**
	 * Last group slug pushed to FTB Ranks per player; an empty string records "no group".
	 */
	private final Map<UUID, String> applied = new HashMap<>();
	private Class<?> api, managerType, rankType, valueType;
	private Object manager;
	NativePermissions(SkyFeatures features){this.features=features;}

	/**
	 * A symlinked file or one over 128 KiB aborts startup. If the FTB Ranks classes are absent,
	 * Class.forName throws and active stays null.
	 */
	void start() throws Exception {
		if (Files.exists(FILE)) { if (Files.isSymbolicLink(FILE)||Files.size(FILE)>131072L) throw new SecurityException("Permissions config invalid"); data = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject(); }
		if (!data.has("groups")) data.add("groups", new JsonObject());
		if (!data.has("users")) data.add("users", new JsonObject());
		// Seeds nine default groups without overwriting existing entries; only the five staff
		// groups get infinity.staff set to true. Seeded data reaches disk only on a later persist.
		for (String[] g : new String[][]{{"membro","&7[Membro] "},{"star","&6[Star] "},{"galaxy","&9[Galaxy] "},{"infinity","&d[Infinity] "},{"diretor","&6[Diretor] "},{"admin","&c[Admin] "},{"moderador","&c[Moderador] "},{"dev","&3[Dev] "},{"suporte","&a[Suporte] "}})
			if (!groups().has(g[0])) { JsonObject o=new JsonObject(); o.addProperty("prefix", g[1]); JsonObject p=new JsonObject(); if (Set.of("diretor","admin","moderador","dev","suporte").contains(g[0])) p.addProperty("infinity.staff", true); o.add("permissions", p); groups().add(g[0], o); }
		// FTB Ranks is accessed reflectively so it stays an optional dependency
		api = Class.forName("dev.ftb.mods.ftbranks.api.FTBRanksAPI");
		managerType = Class.forName("dev.ftb.mods.ftbranks.api.RankManager");
		rankType = Class.forName("dev.ftb.mods.ftbranks.api.Rank");
		valueType = Class.forName("dev.ftb.mods.ftbranks.api.PermissionValue");
		manager = api.getMethod("manager").invoke(null);
		active=this;
	}
	private JsonObject groups(){return data.getAsJsonObject("groups");}
	/**
	 * User keys are lowercased, so lookups ignore case; returns null when the player has no entry.
	 */
	private JsonObject user(String n){return data.getAsJsonObject("users").getAsJsonObject(n.toLowerCase(Locale.ROOT));}
	/**
	 * Returns null when there is no user, no group, or the group has since been deleted.
	 */
	static String prefix(String n){ if(active==null)return null; var u=active.user(n); if(u==null||!u.has("group"))return null; var g=active.groups().getAsJsonObject(u.get("group").getAsString()); return g==null?null:g.get("prefix").getAsString();}
	/**
	 * Unverified players count as tier 0 even if a group is assigned.
	 */
	static int tier(ServerPlayer p){ if(active==null||!NetworkAuth.verified(p))return 0; var u=active.user(p.getGameProfile().getName()); return u==null||!u.has("group")?0:TierName.parse(u.get("group").getAsString());}
	/**
	 * Staff status needs the group's permissions to hold infinity.staff with a boolean true value.
	 */
	static boolean staff(ServerPlayer p){ if(active==null||!NetworkAuth.verified(p))return false; var u=active.user(p.getGameProfile().getName()); if(u==null||!u.has("group"))return false; var g=active.groups().getAsJsonObject(u.get("group").getAsString()); return g!=null&&g.getAsJsonObject("permissions").has("infinity.staff")&&g.getAsJsonObject("permissions").get("infinity.staff").getAsBoolean();}

	/**
	 * Managed ranks are named by prefix, e.g. slug "admin" becomes "infinity_manual_admin", and
	 * are created on first use.
	 */
	private Object rank(String slug) throws Exception {
		String id="infinity_manual_"+slug;
		var existing=(Optional<?>)managerType.getMethod("getRank", String.class).invoke(manager,id);
		return existing.isPresent()?existing.get():managerType.getMethod("createRank", String.class,int.class,boolean.class).invoke(manager,id,5000,false);
	}
	void sync(ServerPlayer p) throws Exception { if(api==null||!NetworkAuth.verified(p))return;
		var u=user(p.getGameProfile().getName()); String desired=u!=null&&u.has("group")?u.get("group").getAsString():"";
		// After applied.clear() the map has no key, and null never equals a String, so every
		// player is re-synced.
		if(Objects.equals(applied.get(p.getUUID()),desired))return;
		// drop the player from every rank this class manages before applying the desired one
		var ranks=(Collection<?>)managerType.getMethod("getAllRanks").invoke(manager);
		// Iterates a copy so removing the profile cannot disturb the collection FTB Ranks
		// returned.
		for(var r:new ArrayList<>(ranks)) if(((String)rankType.getMethod("getId").invoke(r)).startsWith("infinity_manual_"))rankType.getMethod("remove", GameProfile.class).invoke(r,p.getGameProfile());
		// An assigned group missing from the JSON leaves the player with no managed rank.
		if(!desired.isEmpty()&&groups().has(desired)){
			var r=rank(desired); var perms=groups().getAsJsonObject(desired).getAsJsonObject("permissions");
			var current=(Collection<?>)rankType.getMethod("getPermissions").invoke(r);
			// Resets every existing node to MISSING first, so nodes removed from the JSON also
			// vanish from the rank.
			for(var k:new ArrayList<>(current))rankType.getMethod("setPermission", String.class, valueType).invoke(r,k.toString(),valueType.getField("MISSING").get(null));
			for(Map.Entry<String, JsonElement> e:perms.entrySet()){ var pv=api.getMethod("parsePermissionValue", String.class).invoke(api.getMethod("getInstance").invoke(null), e.getValue().getAsString()); rankType.getMethod("setPermission", String.class, valueType).invoke(r,e.getKey(),pv);}
			rankType.getMethod("add", GameProfile.class).invoke(r,p.getGameProfile());
		}
		// saveRanksNow is looked up on the manager's runtime class and made accessible before
		// being called.
		Method save=manager.getClass().getDeclaredMethod("saveRanksNow"); save.setAccessible(true); save.invoke(manager);
		// The cache is updated only after a full sync; if an earlier step throws, the next call
		// retries.
		p.refreshTabListName(); applied.put(p.getUUID(),desired);
	}

	private boolean allowed(CommandSourceStack s){return (s.getEntity()==null&&s.hasPermission(4))||(s.isPlayer()&&KitCatalog.manager(features,s.getPlayer()));}
	void register(RegisterCommandsEvent e){e.getDispatcher().register(Commands.literal("pex").requires(this::allowed).executes(c->execute(c.getSource(),"")).then(Commands.argument("argumentos", StringArgumentType.greedyString()).executes(c->execute(c.getSource(),StringArgumentType.getString(c,"argumentos")))));}

	private void tell(CommandSourceStack s,String m){s.sendSuccess(()->Component.literal(m),false);}
	/**
	 * Only IllegalArgumentException messages reach the sender. Any other failure, including
	 * reflective ones wrapped by Method.invoke, shows the generic message and returns 0.
	 */
	private int execute(CommandSourceStack s,String raw){try{
		// The split keeps at most five tokens, and the last one holds the rest of the line.
		String[] a=raw.strip().isEmpty()?new String[0]:raw.strip().split("\\s+",5);
		if(a.length==0){tell(s,"PermissionsEx compatível → FTB Ranks. /pex group; /pex group nome create|prefix|add|remove; /pex user jogador group set|add|remove grupo. Alterações exigem OP.");return 1;}
		if(a[0].equalsIgnoreCase("group")){
			// The command result is the number of groups.
			if(a.length==1){tell(s,"Grupos: "+String.join(", ",groups().keySet()));return groups().size();}
			String slug=a[1].toLowerCase(Locale.ROOT); if(!slug.matches("[a-z0-9_-]{1,32}"))throw new IllegalArgumentException("Nome de grupo inválido.");
			if(a.length==2){var g=groups().getAsJsonObject(slug);if(g==null)throw new IllegalArgumentException("Grupo não encontrado.");tell(s,slug+": prefix="+g.get("prefix").getAsString()+"; permissões="+g.get("permissions"));return 1;}
			// The snapshot lets persist restore the in-memory data if the write fails.
			String action=a[2].toLowerCase(Locale.ROOT); var before=data.deepCopy();
			// For add, the value (default "true") is parsed by FTB Ranks only to reject values it
			// cannot read before storing the raw string.
			if(action.equals("create")){ if(groups().has(slug))throw new IllegalArgumentException("Grupo já existe."); if(groups().size()>=64)throw new IllegalArgumentException("Limite de grupos."); JsonObject g=new JsonObject(); g.addProperty("prefix","&7["+slug+"] "); g.add("permissions",new JsonObject()); groups().add(slug,g);}else{var g=groups().getAsJsonObject(slug);if(g==null||a.length<4)throw new IllegalArgumentException("Grupo ou argumento ausente.");
				// Re-splits with limit 4 so the prefix may contain spaces. For example, "group vip
				// prefix &b[VIP] Plus" stores "&b[VIP] Plus " with a trailing space.
				if(action.equals("prefix")){String pr=raw.strip().split("\\s+",4)[3]; if(pr.length()>64||pr.chars().anyMatch(Character::isISOControl))throw new IllegalArgumentException("Prefixo inválido.");g.addProperty("prefix",pr+" ");}
				else if(action.equals("add")||action.equals("remove")){String node=a[3]; if(!node.matches("[a-zA-Z0-9_.*:-]{1,120}"))throw new IllegalArgumentException("Permissão inválida."); if(action.equals("remove"))g.getAsJsonObject("permissions").remove(node); else{String value=a.length==5?a[4]:"true";if(value.length()>64)throw new IllegalArgumentException("Valor inválido.");api.getMethod("parsePermissionValue",String.class).invoke(api.getMethod("getInstance").invoke(null),value);g.getAsJsonObject("permissions").addProperty(node,value);}}
				else throw new IllegalArgumentException("Use create, prefix, add ou remove.");}
			// persist runs for every group action, including create.
			persist(before,s,raw);return 1;
		}
		// The name check matches the Minecraft username charset and length.
		if(a[0].equalsIgnoreCase("user")&&a.length>=2){String name=a[1]; if(!name.matches("[A-Za-z0-9_]{1,16}"))throw new IllegalArgumentException("Jogador inválido."); var u=user(name);
			if(a.length==2||(a.length==3&&a[2].equalsIgnoreCase("group"))){tell(s,name+": grupo="+(u!=null&&u.has("group")?u.get("group").getAsString():"herdado da rede")+"; tag="+Optional.ofNullable(NetworkLabels.label(name)).orElse("Membro")+". FTB Ranks guarda as permissões; contas/loja central mantêm seus próprios direitos.");return 1;}
			// Needs exactly five tokens, and only the first word of a[4] is used. "set" and "add"
			// both overwrite the single group field. The user object is copied, so a failed
			// persist does not leave a partial edit.
			if(a.length==5&&a[2].equalsIgnoreCase("group")){String slug=a[4].split("\\s+")[0].toLowerCase(Locale.ROOT); if(!Set.of("set","add","remove").contains(a[3].toLowerCase(Locale.ROOT))||!groups().has(slug))throw new IllegalArgumentException("Grupo ou operação inválida."); var before=data.deepCopy(); var nu=u==null?new JsonObject():u.deepCopy(); if(a[3].equalsIgnoreCase("remove"))nu.remove("group"); else nu.addProperty("group",slug); data.getAsJsonObject("users").add(name.toLowerCase(Locale.ROOT),nu); persist(before,s,raw);return 1;}
		}
		// Reached by any unrecognised subcommand or bad token count.
		throw new IllegalArgumentException("Sintaxe: /pex user jogador group set grupo; /pex group nome add permissao [valor].");
	}catch(Exception err){ s.sendFailure(Component.literal(err instanceof IllegalArgumentException?err.getMessage():"Não foi possível concluir a alteração de permissões.")); return 0; }}

	// writes atomically via a temp file; restores the in-memory data if the write fails
	private void persist(JsonObject before,CommandSourceStack s,String action) throws Exception {
		// Writes to a sibling .tmp file, forces it to disk, then atomically replaces the config.
		// Any failure restores data from the snapshot and rethrows.
		try{Path tmp=FILE.resolveSibling(FILE.getFileName()+".tmp");if(Files.isSymbolicLink(FILE)||Files.isSymbolicLink(tmp))throw new SecurityException();String json=new GsonBuilder().setPrettyPrinting().create().toJson(data);if(json.getBytes(java.nio.charset.StandardCharsets.UTF_8).length>131072)throw new IllegalStateException();Files.writeString(tmp,json);try(var ch=FileChannel.open(tmp,StandardOpenOption.WRITE)){ch.force(true);}Files.move(tmp,FILE,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);}catch(Exception err){data=before;throw err;}
		// Clearing the cache makes the following loop resync every online player.
		applied.clear();
		// A sync failure here propagates to execute as the generic message, even though the file
		// is already written.
		for(var p:features.server.getPlayerList().getPlayers())sync(p);
		// Logs the acting player's UUID, or "console", together with the raw arguments.
		System.out.println("InfinityPermissions: actor="+(s.isPlayer()?s.getPlayer().getUUID():"console")+" action="+action);
		tell(s,"Grupo/permissão atualizado no FTB Ranks.");
	}
}
