// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.LivingEntity): only what the mods call; not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private Optional<BlockPos> sleepingPos = Optional.empty();
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    /**
     * Fixed at 20 here; the real value comes from the max health attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    /**
     * Replaces the old instance unless its amplifier is higher; the real method merges durations,
     * checks whether the entity can be affected and posts an applicable event.
     */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance previous = activeEffects.get(instance.getEffect());
        if (previous != null && previous.getAmplifier() > instance.getAmplifier()) return false;
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            if (!activeEffects.get(effect).tick(this, () -> { })) activeEffects.remove(effect);
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public boolean isSleeping() { return sleepingPos.isPresent(); }
    public void startSleeping(BlockPos pos) { sleepingPos = Optional.of(pos); }
    public void stopSleeping() { sleepingPos = Optional.empty(); }

    /**
     * NeoForge order: LivingIncomingDamageEvent may cancel or change the amount, LivingDamageEvent.Pre
     * may change it (the stand-in has no armor), absorption hearts take their share; a fatal hit then dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the real method, there are no invulnerability frames or invulnerable-to checks,
        // so repeated hits in one tick all land.
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container)).getNewDamage();
        float absorbed = Math.min(getAbsorptionAmount(), damage);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        damage -= absorbed;
        if (damage <= 0.0F) return false;
        setHealth(getHealth() - damage);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Only sets dead; the real method also drops loot, awards kills and broadcasts the death.
     */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
    }
}
