// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Entity): only what the mods call; not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public float fallDistance;
    public boolean hurtMarked;
    private boolean noGravity;
    private boolean onGround;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private Entity.RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Only the stored position changes; the real setPos also moves the bounding box and the chunk
     * position.
     */
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    /**
     * The real push also sets the entity's impulse flag; this stub only adds to the motion.
     */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public double distanceToSqr(Entity entity) { return position.distanceToSqr(entity.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public float distanceTo(Entity entity) { return (float) position.distanceTo(entity.position()); }

    // Read by the lobby guard LobbyMixinPlugin inserts into the Forbidden Arcanus player hook.
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * Plain name here; the real method adds team formatting plus hover and click events.
     */
    public Component getDisplayName() { return getName(); }

    public boolean isPassenger() { return vehicle != null; }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /**
     * Always false and hurtMarked stays unset; the real base method also returns false but marks
     * the entity hurt unless it is invulnerable.
     */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void discard() { remove(Entity.RemovalReason.DISCARDED); }
    public void remove(Entity.RemovalReason reason) { setRemoved(reason); }
    /**
     * Only records the reason; the real method also dismounts riders and tells the level the
     * entity is gone.
     */
    public void setRemoved(Entity.RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    /**
     * Empty here, while the real tick runs the base tick for fire, portals, air and similar.
     */
    public void tick() {
    }

    public int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()),
                level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }

    @Override public void sendSystemMessage(Component message) { }
    /**
     * Always true here; the real method follows the sendCommandFeedback game rule.
     */
    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }

    /**
     * Reads only position, rotation, UUID, NoGravity and Tags; the real load also restores motion,
     * fall distance, fire, air, custom name and more.
     */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(((DoubleTag) pos.get(0)).getAsDouble(), ((DoubleTag) pos.get(1)).getAsDouble(), ((DoubleTag) pos.get(2)).getAsDouble());
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            setYRot(((FloatTag) rotation.get(0)).getAsFloat());
            setXRot(((FloatTag) rotation.get(1)).getAsFloat());
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NoGravity")) setNoGravity(tag.getBoolean("NoGravity"));
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            for (Tag name : tag.getList("Tags", Tag.TAG_STRING)) addTag(name.getAsString());
        }
        readAdditionalSaveData(tag);
    }

    /**
     * Writes the same few fields that load reads, where the real method saves many more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (!tags.isEmpty()) {
            ListTag names = new ListTag();
            for (String name : tags) names.add(StringTag.valueOf(name));
            tag.put("Tags", names);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "', " + position + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
