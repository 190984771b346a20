/*
 * Lets staff place and remove floating text displays, recording each one in the shared saved state
 * under a holograms object. The record is keyed by id and holds the entity UUID, the dimension,
 * the block x and z, and the text. create spawns the display above the player and tags it with the
 * id. remove uses the stored position to load the chunk, then discards only the entity that
 * carries the matching tag.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

final class Holograms {
private final SkyFeatures f; Holograms(SkyFeatures f) { this.f = f; }
/**
 * Adds the holograms object on first use and returns the live object, so adding or removing rows
 * changes the data that state.save writes.
 */
private JsonObject rows() { if (!f.state.data.has("holograms")) f.state.data.add("holograms", new JsonObject()); return f.state.data.getAsJsonObject("holograms"); }
void register(RegisterCommandsEvent e) { e.getDispatcher().register(Commands.literal("icholo").requires(s -> s.isPlayer() && f.bridge.isStaff(s.getPlayer()) && s.hasPermission(2))
 .then(Commands.literal("criar").then(Commands.argument("id", StringArgumentType.word()).then(Commands.argument("texto", StringArgumentType.greedyString()).executes(c -> create(c.getSource().getPlayerOrException(), StringArgumentType.getString(c,"id"), StringArgumentType.getString(c,"texto"))))))
 .then(Commands.literal("remover").then(Commands.argument("id", StringArgumentType.word()).executes(c -> remove(c.getSource().getPlayerOrException(), StringArgumentType.getString(c,"id")))))); }
/**
 * Ids are 1 to 32 characters from lowercase letters, digits, underscore and hyphen, with at most
 * 50 holograms in total. Text must be non-blank, at most 240 characters, and free of characters
 * below 32 and of 127.
 */
private int create(ServerPlayer p, String id, String text) { if (!id.matches("[a-z0-9_-]{1,32}") || rows().has(id) || rows().size() >= 50 || text.isBlank() || text.length() > 240 || text.chars().anyMatch(ch -> ch < 32 || ch == 127)) return 0;
 var display = EntityType.TEXT_DISPLAY.create(p.serverLevel()); if (display == null) return 0;
 try { CompoundTag tag = new CompoundTag(); tag.putString("text", net.minecraft.network.chat.Component.Serializer.toJson(net.minecraft.network.chat.Component.literal(text), f.server.registryAccess())); tag.putString("billboard", "center"); tag.putInt("line_width", 240); tag.putInt("background", 0xC0111525); tag.putBoolean("shadow", true); tag.putFloat("view_range", 1.0f); display.load(tag);
 // The tag carrying the id lets remove confirm it has the right entity. The stored x and z are the
 // display's block position, which remove turns into chunk coordinates.
 display.moveTo(p.getX(), p.getY() + 2.4, p.getZ(), 0, 0); display.setNoGravity(true); display.addTag("taltevan:hologram:" + id); var row = new JsonObject(); row.addProperty("uuid", display.getUUID().toString()); row.addProperty("dimension", p.level().dimension().location().toString()); row.addProperty("x", display.blockPosition().getX()); row.addProperty("z", display.blockPosition().getZ()); row.addProperty("text", text); rows().add(id, row);
 // The row is saved before the entity enters the world. If saving fails, the row is dropped and
 // the outer catch replies with 0, so no entity is spawned.
 try { f.state.save(); } catch (Exception failure) { rows().remove(id); throw failure; }
 // If the level refuses the entity, the row is removed and saved again. On success the whole
 // server is saved, so the entity and the row are written together.
 if (!p.serverLevel().addFreshEntity(display)) { rows().remove(id); f.state.save(); return 0; } f.server.saveEverything(true, true, true); System.out.println("InfinityHolograms: created=" + id + " actor=" + p.getUUID()); f.send(p, "Holograma criado acima de você."); return 1; }
 catch (Exception failure) { f.send(p, "Não foi possível concluir o holograma. A equipe pode conferir o registro antes de tentar novamente."); return 0; } }
/**
 * The chunk at block >> 4 is loaded first so getEntity can find the display; the tag check means
 * only a hologram with this id is discarded. Entities load apart from their chunk, so a display
 * that is not found keeps its row and the removal can be tried again where it is loaded.
 */
private int remove(ServerPlayer p, String id) { var row = rows().getAsJsonObject(id); if (row == null) return 0; boolean found = false; for (var level : f.server.getAllLevels()) if (level.dimension().location().toString().equals(row.get("dimension").getAsString())) { level.getChunk(row.get("x").getAsInt() >> 4, row.get("z").getAsInt() >> 4); var entity = level.getEntity(UUID.fromString(row.get("uuid").getAsString())); if (entity != null && entity.getTags().contains("taltevan:hologram:" + id)) { entity.discard(); found = true; } }
 if (!found) { f.send(p, "Holograma não encontrado na área carregada. Aproxime-se dele e tente novamente."); return 0; }
 // When saving after the removal fails, the row is put back in memory and the command returns 0.
 rows().remove(id); try { f.state.save(); f.server.saveEverything(true, true, true); f.send(p, "Holograma removido."); return 1; } catch (Exception failure) { rows().add(id, row); return 0; } }
}
