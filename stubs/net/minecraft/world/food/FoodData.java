// Stand-in for Minecraft 1.21.1 (net.minecraft.world.food.FoodData): only what the mods call; not the real class.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturationLevel) { this.saturationLevel = saturationLevel; }
}
