/*
 * Checks how an adversary turns a characteristic and a skill rank into a dice string: the larger
 * of the two sets the number of dice, and the smaller sets how many of them are upgraded to [C].
 */
package com.drasavio.adversaries;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Dice pools: Brawn 2, Agility 3, Intellect 0; one die of each kind per point. */
public class AdversaryTest {
    private final Adversary adversary = new Adversary("Test", 2, 1, (byte) 2, (byte) 3, (byte) 0, (byte) 1,
            (byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, new Byte[SkillKeys.values().length]);

    @Test
    public void skillRollUpgradesTheSmallerCountOfCharacteristicAndSkill() {
        assertEquals("3[C]", adversary.fGetSkillRoll(SkillKeys.STEALTH.ArrPos(), 3));
        // With skill 1 against characteristic 3, one die is upgraded and the other 3 - 1 = 2 stay
        // as [D].
        assertEquals("1[C]2[D]", adversary.fGetSkillRoll(SkillKeys.STEALTH.ArrPos(), 1));
        assertEquals("2[C]2[D]", adversary.fGetSkillRoll(SkillKeys.ATHLETICS.ArrPos(), 4));
        // Rank 0 upgrades nothing, so Brawn 2 gives two plain dice.
        assertEquals("2[D]", adversary.fGetSkillRoll(SkillKeys.ATHLETICS.ArrPos(), 0));
        // When both counts are zero the result is an empty string, not a zero-count entry.
        assertEquals("", adversary.fGetSkillRoll(SkillKeys.COMPUTERS.ArrPos(), 0));
    }

    @Test
    public void negativeSkillValueUsesTheStoredRank() {
        // A negative value passed to fGetSkillRoll makes it read the rank stored in Skills, so
        // that rank is set here first.
        adversary.Skills[SkillKeys.RANGED_LIGHT.ArrPos()] = 1;
        assertEquals("1[C]2[D]", adversary.fGetSkillRoll(SkillKeys.RANGED_LIGHT.ArrPos(), -1));
    }
}
