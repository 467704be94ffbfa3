/*
 * Exercises PhysicsWorld without an activity. Each test adds bodies carrying sprites made by
 * sprite(), steps the world a fixed number of times through update(), and reads body types,
 * speeds, positions, sprite ids and the world's phase and state. buildGround makes a new world
 * with its ground before each test. Tests also call it again inside themselves to start the next
 * case on a fresh world. Positions are in world units; where a rule reads a sprite's pixel
 * position, the test sets that position by hand, since nothing draws here.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.joints.JointEdge;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The elements' and hazards' rules on real JBox2D bodies, built by PhysicsWorld's own add methods
 * on a ground whose top is at y = 0.5, as resetLevel builds a level.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private PhysicsWorld world;

    @Before
    public void buildGround() {
        world = new PhysicsWorld();
        world.initWorld();
        // Read at 32 pixels per world unit, a box 32 high centred at y = 0 has its top at 0.5, and
        // 32 × 60 makes it 60 units wide.
        world.addGroundBox(0f, 0f, 32f * 60, 32f);
    }

    /**
     * Makes a sprite with the given id and pixel size and no image; its other setup values are the
     * same for every sprite in these tests.
     */
    private static SpriteAnimation sprite(int id, int width, int height) {
        SpriteAnimation s = new SpriteAnimation();
        s.setup(id, null, width, height, 10, 1, true);
        return s;
    }

    /**
     * A fixed count of updates makes each outcome depend only on the step count, not on time.
     */
    private void step(int n) {
        for (int i = 0; i < n; i++) world.update();
    }

    /**
     * Returns the list's last entry, which the tests use as the body just added.
     */
    private Body last(ArrayList list) {
        return (Body) list.get(list.size() - 1);
    }

    private Body hero(float x) {
        world.addHero(x, 2.45f, 0f, 0f, sprite(100, 64, 128));
        return last(world.heroBodies);
    }

    private static int id(Body b) {
        return ((SpriteAnimation) b.getUserData()).getId();
    }

    @Test
    public void airPushesWhatItHitsAwayFromItselfAndIsUsedUp() {
        Body hero = hero(0f);
        SpriteAnimation air = sprite(101, 32, 64);
        // The air starts 0.6 to the left of the hero and drops from y = 5.
        world.addAir(-0.6f, 5f, 0f, 0f, air);
        // drawScene keeps each sprite at its body's pixel position; the push follows it.
        ((SpriteAnimation) hero.getUserData()).setPositionX(0);
        // A pixel x of -19 against the hero's 0 puts the air on her left, so she is pushed right,
        // past 0.5.
        air.setPositionX(-19);
        step(40);
        // Used-up air has its sprite id set to 0 and its sprite stopped.
        assertEquals(0, air.getId());
        assertTrue(air.stopped);
        assertTrue(hero.getPosition().x > 0.5f);

        world.addEarth(30f, 1f, 0f, 0f, sprite(102, 32, 32));
        Body rock = last(world.earthBodies);
        SpriteAnimation air2 = sprite(101, 32, 64);
        world.addAir(30.2f, 3f, 0f, 0f, air2);
        // The air at pixel 966 is right of the rock at 960, so the rock, placed at x = 30, is
        // pushed left below 29.5.
        air2.setPositionX(966);
        ((SpriteAnimation) rock.getUserData()).setPositionX(960);
        step(30);
        assertTrue(air2.stopped);
        assertTrue(rock.getPosition().x < 29.5f);
    }

    @Test
    public void fireBreaksIceIntoWaterAndWoodIntoFireAndSmoke() {
        int[] ids = {204, 205, 206, 207, 208, 209};
        int[] sizes = {32, 64, 96, 32, 64, 96};
        String[] pieces = {"104", "104104104104", "104104104104104104104104104",
                "103106", "103106103106103106103106", "103106103106103106103106103106103106103106103106103106"};
        for (int i = 0; i < ids.length; i++) {
            // Each block is tested on a fresh world, so pieces queued by the previous case are
            // gone.
            buildGround();
            SpriteAnimation block = sprite(ids[i], sizes[i], sizes[i]);
            // Ids below 207 are ice, the rest wood. The centre sits half the block above the
            // ground top: 0.5 + 32 / 64 = 1 for a 32-pixel block.
            if (ids[i] < 207) world.addIce(0f, 0.5f + sizes[i] / 64f, 0f, 0f, block);
            else world.addWood(0f, 0.5f + sizes[i] / 64f, 0f, 0f, block);
            world.addFire(0f, 5f, 0f, 0f, sprite(103, 32, 32));
            step(60);
            StringBuilder queued = new StringBuilder();
            // The frames of the queued pieces are joined into one string. Each side of n × 32
            // pixels gives n × n pieces: one 104 per piece from ice, one 103 and 106 pair per
            // piece from wood. So 96 pixels gives 9 pieces.
            for (Object k : world.drainSpawnQueue()) queued.append(((Keyframe) k).getFrame());
            assertEquals("pieces of " + ids[i], pieces[i], queued.toString());
            // The broken block's sprite is cleared to id 0 and stopped.
            assertEquals(0, block.getId());
            assertTrue(block.stopped);
        }
    }

    @Test
    public void fireSpikerAndFallingIntoTheSeaKillTheHero() {
        Body hero = hero(0f);
        world.addFire(0f, 6f, 0f, 0f, sprite(103, 32, 32));
        Body fire = last(world.fireBodies);
        step(60);
        // Fire falling on the hero sets phase 1, makes the fire static and frees the hero's
        // rotation.
        assertEquals(1, world.getPhase());
        assertEquals(BodyType.STATIC, fire.getType());
        assertFalse(hero.isFixedRotation());

        buildGround();
        hero(0f);
        // A spiker 1.2 to the right of a fresh hero also sets phase 1 within 30 steps.
        world.addSpiker(1.2f, 1f, 0f, 0f, sprite(216, 32, 32));
        step(30);
        assertEquals(1, world.getPhase());

        buildGround();
        // The hero is dropped from y = 5 straight onto a sea at x = 10.
        world.addSea(10f, 1f, 0f, 0f, sprite(105, 32, 32), 4);
        world.addHero(10f, 5f, 0f, 0f, sprite(100, 64, 128));
        step(60);
        assertEquals(1, world.getPhase());
    }

    @Test
    public void waterMakesSteamOfFireAndSplashesOnGroundBlocksAndEarth() {
        SpriteAnimation fire = sprite(103, 32, 32);
        world.addFire(0f, 1f, 0f, 0f, fire);
        SpriteAnimation water = sprite(104, 32, 32);
        world.addWater(0f, 3f, 0f, 0f, water);
        step(40);
        // Water landing on fire changes the fire's sprite id to 321, and the water's sprite stops.
        assertEquals(321, fire.getId());
        assertTrue(water.stopped);

        // Water that lands on the ground box, on wood or on earth each takes id 322.
        SpriteAnimation onGround = sprite(104, 32, 32);
        world.addWater(5f, 2f, 0f, 0f, onGround);
        SpriteAnimation wood = sprite(207, 32, 32);
        world.addWood(8f, 1f, 0f, 0f, wood);
        SpriteAnimation onWood = sprite(104, 32, 32);
        world.addWater(8f, 3f, 0f, 0f, onWood);
        world.addEarth(11f, 1f, 0f, 0f, sprite(102, 32, 32));
        SpriteAnimation onEarth = sprite(104, 32, 32);
        world.addWater(11f, 3f, 0f, 0f, onEarth);
        step(60);
        assertEquals(322, onGround.getId());
        assertEquals(322, onWood.getId());
        assertEquals(322, onEarth.getId());
    }

    @Test
    public void waterRaisesTheSeaUntilItsGroundLevel() {
        SpriteAnimation sea = sprite(105, 32, 32);
        Body seaBody = world.addSea(0f, 1f, 0f, 0f, sea, 4);
        // Pixel positions as drawScene keeps them: the sea's top at 300, its ground level at 200.
        sea.setPositionY(316);
        sea.setExtraY(200);
        SpriteAnimation water = sprite(104, 32, 32);
        world.addWater(0f, 3f, 0f, 0f, water);
        // Water dropped on a sea below its ground level sets the sea moving straight up at 1 and
        // sets its extraX to 292.
        step(30);
        assertTrue(water.stopped);
        assertEquals(0f, seaBody.getLinearVelocity().x, 0f);
        assertEquals(1f, seaBody.getLinearVelocity().y, 0f);
        assertEquals(292, sea.getExtraX());

        // At its ground level it stays, also when the water was made before the sea, as a level's
        // pre-placed water is.
        buildGround();
        SpriteAnimation early = sprite(104, 32, 32);
        world.addWater(0f, 3f, 0f, 0f, early);
        early.setPositionY(136);
        SpriteAnimation fullSea = sprite(105, 32, 32);
        Body fullSeaBody = world.addSea(0f, 1f, 0f, 0f, fullSea, 4);
        // By the first case's offset, 216 - 16 = 200, this sea's top already stands at its ground
        // level of 200, so its vertical speed stays 0.
        fullSea.setPositionY(216);
        fullSea.setExtraY(200);
        step(40);
        assertEquals(0f, fullSeaBody.getLinearVelocity().y, 0f);
    }

    @Test
    public void theSeaCarriesTheBoatWhoseSailsAirPushes() {
        // The boat drops from y = 4 onto the sea, and a rock drops from y = 6 at x = 3.
        world.addSea(0f, 1f, 0f, 0f, sprite(105, 32, 32), 8);
        SpriteAnimation boat = sprite(210, 128, 128);
        world.addSailingBoat(0f, 4f, 0f, 0f, boat);
        Body hull = last(world.allBodies);
        world.addEarth(3f, 6f, 0f, 0f, sprite(102, 32, 32));
        Body rock = last(world.earthBodies);
        step(90);
        // The hull rests on the sea's top at 1.5; its base and the rock pass through the sea.
        assertEquals(3f, hull.getPosition().y, 0.2f);
        assertTrue(rock.getPosition().y < 1.2f);

        SpriteAnimation air = sprite(101, 32, 64);
        world.addAir(-1f, 6.5f, 0f, 0f, air);
        step(40);
        assertTrue(air.stopped);
        // The left sail is pushed right, and the boat with it.
        assertTrue(hull.getLinearVelocity().x > 0.2f);
    }

    @Test
    public void springerButtonSwingsTheArmAndBlasterBeamThrowsBodies() {
        SpriteAnimation body = sprite(201, 192, 8);
        world.addSpringer(0f, 0.6f, 0f, 0f, body, sprite(202, 32, 8), sprite(203, 96, 8));
        // Walks the joint list of the springer's body (id 201) to find its revolute joint, the
        // hinge whose motor the checks read.
        RevoluteJoint hinge = null;
        for (Body b : (ArrayList<Body>) world.allBodies) {
            if (id(b) != 201) continue;
            for (JointEdge e = b.getJointList(); e != null; e = e.next) {
                if (e.joint instanceof RevoluteJoint) hinge = (RevoluteJoint) e.joint;
            }
        }
        world.addEarth(-2f, 2f, 0f, 0f, sprite(102, 32, 32));
        Body rock = last(world.earthBodies);
        // With the rock dropped at x = -2, the hinge's motor is on within 40 steps, at speed 20.
        step(40);
        assertTrue(hinge.m_enableMotor);
        assertEquals(20f, hinge.m_motorSpeed, 0f);
        // Moving the rock out to (-10, 3) turns the motor to -30 within 5 steps.
        rock.setTransform(new org.jbox2d.common.Vec2(-10f, 3f), 0f);
        step(5);
        assertEquals(-30f, hinge.m_motorSpeed, 0f);

        // A rock dropped from y = 4 onto the blaster at x = 10 is thrown above 4.5.
        world.addBlaster(10f, 1.1f, 0f, 0f, sprite(214, 64, 32), sprite(215, 64, 16));
        world.addEarth(10f, 4f, 0f, 0f, sprite(102, 32, 32));
        Body thrown = last(world.earthBodies);
        step(40);
        assertTrue(thrown.getPosition().y > 4.5f);
    }

    @Test
    public void heroCollectsCogsAndFinishesOnTheDoor() {
        hero(0f);
        SpriteAnimation cog = sprite(300, 32, 32);
        // The cog is 0.5 to the right of the hero, and the exit door stands at her x.
        world.addCog(0.5f, 2f, 0f, 0f, cog);
        world.addExitDoor(0f, 0.6f, 0f, 0f, sprite(400, 128, 160));
        step(10);
        assertTrue(cog.stopped);
        assertEquals(0, cog.getId());
        // Within 10 steps the cog is taken (its sprite stopped, id 0) and the door sets phase 3.
        assertEquals(3, world.getPhase());
    }

    @Test
    public void theHerosFootCountsTheGroundItStandsOnInEitherOrder() {
        for (int heroFirst = 0; heroFirst < 2; heroFirst++) {
            // A hero made before the ground box is fixture A of her foot's contact, else B.
            world = new PhysicsWorld();
            world.initWorld();
            if (heroFirst == 0) world.addGroundBox(0f, 0f, 32f * 60, 32f);
            Body hero = hero(0f);
            if (heroFirst == 1) world.addGroundBox(0f, 0f, 32f * 60, 32f);
            // Standing on the ground after 20 steps, the world's state reads 1. An upward speed of
            // 5 lifts her off, and within 5 steps the state is 0, in both creation orders.
            step(20);
            assertEquals(1, world.state);
            hero.setLinearVelocity(new org.jbox2d.common.Vec2(0f, 5f));
            step(5);
            assertEquals("hero made first: " + heroFirst, 0, world.state);
        }
    }

    @Test
    public void smokeRises() {
        world.addSmoke(0f, 2f, 0f, 0f, sprite(106, 32, 32));
        // Smoke is added to fireBodies, which is why last() reads it there.
        Body smoke = last(world.fireBodies);
        step(30);
        assertTrue(smoke.getPosition().y > 2.8f);
    }
}
