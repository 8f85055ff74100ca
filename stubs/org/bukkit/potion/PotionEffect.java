// Stand-in of org.bukkit.potion.PotionEffect (not the real API)
package org.bukkit.potion;

import org.bukkit.entity.LivingEntity;

/**
 * Has no ambient or particle flags, which Bukkit's effects carry.
 */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        if (type == null) {
            throw new IllegalArgumentException("Effect type cannot be null");
        }
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean apply(LivingEntity entity) { return entity.addPotionEffect(this); }
    public String toString() { return type + " (duration " + duration + ", amplifier " + amplifier + ")"; }
}
