/*
 * Reacts to JBox2D contacts by reading the SpriteAnimation stored as user data on each fixture and
 * acting on the pair of integer ids. beginContact holds most of the rules. It rewrites ids, marks
 * sprites stopped, sets velocities or applies mass-scaled impulses, queues Keyframe entries on
 * game.spawnQueue, drives revolute joint motors, and updates the shared PhysicsWorld fields state,
 * finished and phase. endContact lowers the state count and reverses the joint motors, and
 * preSolve switches off chosen contacts for the current step. Nearly every rule is written for
 * both fixture orders, since the engine does not fix which fixture is A.
 */
package com.pelronix.storyofredfree;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.joints.JointEdge;
import org.jbox2d.dynamics.joints.RevoluteJoint;

/**
 * JBox2D calls these methods during a world step, so every rule sees body state mid-step and
 * writes straight into the shared PhysicsWorld.
 */
class CollisionListener implements ContactListener {
    /**
     * Receives every side effect beyond the bodies themselves: the counters state and phase, the
     * finished flag, spawnQueue and the rotatePoint helper.
     */
    final PhysicsWorld game;

    CollisionListener(PhysicsWorld game) {
        this.game = game;
    }

    @Override
    public void beginContact(Contact contact) {
        // Every fixture taking part must carry a SpriteAnimation as user data: another type throws
        // ClassCastException here, and null user data throws NullPointerException at the first
        // getId call.
        SpriteAnimation sa = (SpriteAnimation) contact.getFixtureA().getUserData();
        SpriteAnimation sb = (SpriteAnimation) contact.getFixtureB().getUserData();
        // A sensor fixture with id 100 starting to touch id 200, 102 or 0 raises state by one and
        // sets finished. endContact lowers state for the same pair, so state counts such overlaps:
        // two open contacts give 2, and one ending leaves 1.
        if ((sa.getId() == 100) && (contact.getFixtureA().isSensor()) && ((sb.getId() == 200) || (sb.getId() == 102) || (sb.getId() == 0))) {
            if((contact.isTouching())){
                game.state++;
                game.finished = true;
            }
        }
        // Same rule with the sensor on fixture B.
        if ((sb.getId() == 100) && (contact.getFixtureB().isSensor()) && ((sa.getId() == 200) || (sa.getId() == 102) || (sa.getId() == 0))) {
            if((contact.isTouching())) {
                game.state++;
                game.finished = true;
            }
        }
        // The blocks below run in order and read ids that earlier blocks may already have changed.
        // For example, once the 104-meets-105 block turns a 104 into 0, the 103-meets-104 test
        // below no longer matches in the same call. Moving blocks changes which rules fire.
        if((sa.getId() == 100) && (sb.getId() == 300)){
            // Id 100 meeting 300 sets the 300 sprite to id 0 and stopped; from then on that sprite
            // counts for the id 100 sensor rules on later contacts.
            sb.setId(0);
            sb.stopped = true;
        }
        if((sb.getId() == 100) && (sa.getId() == 300)){
            sa.setId(0);
            sa.stopped = true;
        }
        // Id 103 meeting 105 becomes 321, so no 103 rule further down matches it again. Its extraX
        // drops by 8, and its body gets a y speed of 3, 4 or 5, since (int)(Math.random()*3) is 0,
        // 1 or 2: random 0.7 gives 2.1, truncated to 2, plus 3 is 5.
        if((sb.getId() == 103) && (sa.getId() == 105)){
            sb.setId(321);
            sb.setExtraX(sb.getExtraX() - 8);
            contact.getFixtureB().getBody().setLinearVelocity(new Vec2(0, (int)(Math.random()*3) + 3));
        }
        // Mirror of the rule before with the fixtures swapped.
        if((sa.getId() == 103) && (sb.getId() == 105)){
            sa.setId(321);
            sa.setExtraX(sa.getExtraX() - 8);
            contact.getFixtureA().getBody().setLinearVelocity(new Vec2(0, (int)(Math.random()*3) + 3));
        }
        // Id 104 meeting 105 sets the 104 to 0 and stopped. The 105 sprite reacts only while its
        // positionY exceeds extraY: a positive extraX steps down by 8 (5 becomes -3), a zero or
        // negative one is reset to positionY minus 8, and its body gets y speed 1.
        if((sb.getId() == 104) && (sa.getId() == 105)){
            sb.setId(0);
            sb.stopped = true;
                if(sa.getPositionY() > sa.getExtraY()) {
                    if (sa.getExtraX() > 0) {
                        sa.setExtraX(sa.getExtraX() - 8);
                    } else {
                        sa.setExtraX(sa.getPositionY() - 8);
                    }
                    contact.getFixtureA().getBody().setLinearVelocity(new Vec2(0, 1));
                }
        }
        // Mirror of the rule before with 104 on fixture A.
        if((sa.getId() == 104) && (sb.getId() == 105)){
            sa.setId(0);
            sa.stopped = true;
            if(sb.getPositionY() > sb.getExtraY()) {
                if (sb.getExtraX() > 0) {
                    sb.setExtraX(sb.getExtraX() - 8);
                } else {
                    sb.setExtraX(sb.getPositionY() - 8);
                }
                contact.getFixtureB().getBody().setLinearVelocity(new Vec2(0, 1));
            }
        }
        // Both orders are handled in one test. The 103 side becomes 321, loses 8 from extraX and
        // gets a random y speed of 3 to 5. The 104 side is only marked stopped and keeps its id.
        if(((sa.getId() == 103) && (sb.getId() == 104)) || ((sa.getId() == 104) && (sb.getId() == 103))){
            if(sa.getId() == 103){
                sa.setId(321);
                sb.stopped = true;
                sa.setExtraX(sa.getExtraX() - 8);
                contact.getFixtureA().getBody().setLinearVelocity(new Vec2(0, (int)(Math.random()*3) + 3));
            }else{
                sb.setId(321);
                sa.stopped = true;
                sb.setExtraX(sb.getExtraX() - 8);
                contact.getFixtureB().getBody().setLinearVelocity(new Vec2(0, (int)(Math.random()*3) + 3));
            }
        }
        // && binds tighter than ||, so this reads as (A is 200-299, 0 or 102, and B is 104) or the
        // same with A and B swapped; whichever side is 104 becomes 322.
        if((((sa.getId() >= 200) && (sa.getId() < 300)) || (sa.getId() == 0) || (sa.getId() == 102)) && (sb.getId() == 104) || (((sb.getId() >= 200) && (sb.getId() < 300)) || (sb.getId() == 0) || (sb.getId() == 102)) && (sa.getId() == 104)){
            if(sb.getId() == 104){
                sb.setId(322);
            }else{
                sa.setId(322);
            }
        }
        // Id 103 touching an id from 200 to 299 consumes that body when the id is 204 to 209.
        // Keyframes are built at its world center, and grid offsets are first passed with the
        // center and the body angle through game.rotatePoint. The consumed sprite is then set to 0
        // and stopped. Other ids in the range leave both sprites unchanged, and the 103 sprite
        // keeps its id, so it can consume again.
        if((sa.getId() == 103) && ((sb.getId() >= 200) && (sb.getId() < 300))){
            Vec2 pos = contact.getFixtureB().getBody().getPosition();
            float angle = contact.getFixtureB().getBody().getAngle();
            // parts is scratch only: j is never advanced, so each loop pass overwrites slots 0 and
            // 1, while the queue keeps every Keyframe added.
            Keyframe[] parts = new Keyframe[2];
            switch(sb.getId()){
                // 204: one Keyframe of id 104 at the center.
                case 204: parts[0] = new Keyframe(104, pos.x, pos.y);
                    // All adds for one consumed body happen under a single lock on the queue
                    // object.
                    synchronized (game.spawnQueue) {
                        game.spawnQueue.add(parts[0]);
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                // 205: offsets -0.5 and 0.5 on each axis give a 2 by 2 grid, four Keyframes of id
                // 104.
                case 205:
                    synchronized (game.spawnQueue){
                        int j = 0;
                        // Starting at -0.5 with step 1, y takes -0.5 and 0.5 and stops at 1.5;
                        // these values are exact in float, so the pass count cannot drift.
                        for(float y = -0.5f; y <= 0.5f; y += 1f) {
                            for (float x = -0.5f; x <= 0.5f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(104, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                            }
                        }
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                // 206: offsets -1, 0 and 1 give a 3 by 3 grid, nine Keyframes of id 104.
                case 206:
                    synchronized (game.spawnQueue){
                        int j = 0;
                        for(float y = -1f; y <= 1f; y += 1f) {
                            for (float x = -1f; x <= 1f; x += 1f) {
                                    Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                    parts[j] = new Keyframe(104, finvec.x, finvec.y);
                                    game.spawnQueue.add(parts[j]);
                            }
                        }
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                // 207: one 103 and one 106 Keyframe, both at the center.
                case 207: parts[0] = new Keyframe(103, pos.x, pos.y);
                    parts[1] = new Keyframe(106, pos.x, pos.y);
                    synchronized(game.spawnQueue){
                        game.spawnQueue.add(parts[0]);
                        game.spawnQueue.add(parts[1]);
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                // 208: the 2 by 2 grid with a 103 and a 106 at each point, eight Keyframes in all.
                case 208:
                    synchronized(game.spawnQueue){
                        int j = 0;
                        for(float y = -0.5f; y <= 0.5f; y += 1f) {
                            for (float x = -0.5f; x <= 0.5f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[0] = new Keyframe(103, finvec.x, finvec.y);
                                parts[1] = new Keyframe(106, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[0]);
                                game.spawnQueue.add(parts[1]);
                            }
                        }
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                // 209: the 3 by 3 grid with a pair at each point, eighteen Keyframes in all.
                case 209:
                    synchronized(game.spawnQueue){
                        int j = 0;
                        for(float y = -1f; y <= 1f; y += 1f) {
                            for (float x = -1f; x <= 1f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(103, finvec.x, finvec.y);
                                parts[j + 1] = new Keyframe(106, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                                game.spawnQueue.add(parts[j + 1]);
                            }
                        }
                    }
                    sb.setId(0);
                    sb.stopped = true;
                    break;
                default:
                    break;
            }
        }
        // Mirror of the consume rule, with 103 on fixture B and the consumed body on fixture A.
        if((sb.getId() == 103) && ((sa.getId() >= 200) && (sa.getId() < 300))){
            Vec2 pos = contact.getFixtureA().getBody().getPosition();
            float angle = contact.getFixtureA().getBody().getAngle();
            Keyframe[] parts = new Keyframe[2];
            switch(sa.getId()){
                case 204: parts[0] = new Keyframe(104, pos.x, pos.y);
                    synchronized (game.spawnQueue) {
                        game.spawnQueue.add(parts[0]);
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                case 205:
                    synchronized(game.spawnQueue){
                        int j = 0;
                        for(float y = -0.5f; y <= 0.5f; y += 1f) {
                            for (float x = -0.5f; x <= 0.5f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(104, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                            }
                        }
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                case 206:
                    synchronized(game.spawnQueue){
                        int j = 0;
                        for(float y = -1f; y <= 1f; y += 1f) {
                            for (float x = -1f; x <= 1f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(104, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                            }
                        }
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                case 207: parts[0] = new Keyframe(103, pos.x, pos.y);
                    parts[1] = new Keyframe(106, pos.x, pos.y);
                    synchronized(game.spawnQueue){
                        game.spawnQueue.add(parts[0]);
                        game.spawnQueue.add(parts[1]);
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                case 208:
                    synchronized(game.spawnQueue) {
                        int j = 0;
                        for(float y = -0.5f; y <= 0.5f; y += 1f) {
                            for (float x = -0.5f; x <= 0.5f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(103, finvec.x, finvec.y);
                                parts[j + 1] = new Keyframe(106, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                                game.spawnQueue.add(parts[j + 1]);
                            }
                        }
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                case 209:
                    synchronized(game.spawnQueue) {
                        int j = 0;
                        for(float y = -1f; y <= 1f; y += 1f) {
                            for (float x = -1f; x <= 1f; x += 1f) {
                                Vec2 finvec = game.rotatePoint(new Vec2(pos.x + x, pos.y + y), pos, angle);
                                parts[j] = new Keyframe(103, finvec.x, finvec.y);
                                parts[j + 1] = new Keyframe(106, finvec.x, finvec.y);
                                game.spawnQueue.add(parts[j]);
                                game.spawnQueue.add(parts[j + 1]);
                            }
                        }
                    }
                    sa.setId(0);
                    sa.stopped = true;
                    break;
                default:
                    break;
            }
        }
        // Id 215 pushes any dynamic body it touches. The vector (0, 20 times mass) is handed with
        // the origin and the 215 body's angle to game.rotatePoint, and the result is applied at
        // the other body's center of mass. Scaling by mass makes the unrotated vector a velocity
        // change of 20 for any body: mass 2 gives (0, 40).
        if((sa.getId() == 215) && (contact.getFixtureB().getBody().getType() == BodyType.DYNAMIC)){
            float anglesa = contact.getFixtureA().getBody().getAngle();
            Vec2 forcevec = new Vec2(0,20f * contact.getFixtureB().getBody().getMass());
            Vec2 finforce = game.rotatePoint(forcevec, new Vec2(0, 0), anglesa);
            contact.getFixtureB().getBody().applyLinearImpulse(finforce, contact.getFixtureB().getBody().getWorldCenter());
        }
        // Mirror with 215 on fixture B.
        if((sb.getId() == 215) && (contact.getFixtureA().getBody().getType() == BodyType.DYNAMIC)){
            float anglesb = contact.getFixtureB().getBody().getAngle();
            Vec2 forcevec = new Vec2(0,20f * contact.getFixtureA().getBody().getMass());
            Vec2 finforce = game.rotatePoint(forcevec, new Vec2(0, 0), anglesb);
            contact.getFixtureA().getBody().applyLinearImpulse(finforce, contact.getFixtureA().getBody().getWorldCenter());
        }
        // && binds tighter than ||, so this matches A=101 with B=100, 103 or 104, or with B=102
        // only when B's body is dynamic. The 101 sprite is set to 0 and stopped, and finished is
        // cleared. The other body gets a mass-scaled impulse of +5 in y and 5 in x away from the
        // 101, negative when its positionX is less or equal: mass 3 on the left gets (-15, 15), a
        // velocity of (-5, 5).
        if((sa.getId() == 101) && (sb.getId() == 100) || (sa.getId() == 101) && (sb.getId() == 102) && (contact.getFixtureB().getBody().getType() == BodyType.DYNAMIC) || (sa.getId() == 101) && (sb.getId() == 103) || (sa.getId() == 101) && (sb.getId() == 104)){
            sa.setId(0);
            sa.stopped = true;
            Vec2 velvec = new Vec2(0, 0);
            Vec2 forcevec = (sb.getPositionX() <= sa.getPositionX())? new Vec2(-5f * contact.getFixtureB().getBody().getMass(), 5f * contact.getFixtureB().getBody().getMass()):new Vec2(5f * contact.getFixtureB().getBody().getMass(), 5f * contact.getFixtureB().getBody().getMass());
            // Zeroing the velocity before the impulse makes the resulting speed the same whatever
            // the body was doing.
            contact.getFixtureB().getBody().setLinearVelocity(velvec);
            game.finished = false;
            contact.getFixtureB().getBody().applyLinearImpulse(forcevec, contact.getFixtureB().getBody().getWorldCenter());
        }
        // Mirror with 101 on fixture B.
        if((sb.getId() == 101) && (sa.getId() == 100) || (sb.getId() == 101) && (sa.getId() == 102) && (contact.getFixtureA().getBody().getType() == BodyType.DYNAMIC) || (sb.getId() == 101) && (sa.getId() == 103) || (sb.getId() == 101) && (sa.getId() == 104)){
            sb.setId(0);
            sb.stopped = true;
            Vec2 velvec = new Vec2(0, 0);
            Vec2 forcevec = (sa.getPositionX() <= sb.getPositionX())? new Vec2(-5f * contact.getFixtureA().getBody().getMass(), 5f * contact.getFixtureA().getBody().getMass()):new Vec2(5f * contact.getFixtureA().getBody().getMass(), 5f * contact.getFixtureA().getBody().getMass());
            contact.getFixtureA().getBody().setLinearVelocity(velvec);
            game.finished = false;
            contact.getFixtureA().getBody().applyLinearImpulse(forcevec, contact.getFixtureA().getBody().getWorldCenter());
        }
        // Sensor 100 touching 400 sets phase to 3 outright, whatever it was.
        if((sa.getId() == 100) && (contact.getFixtureA().isSensor()) && (sb.getId() == 400)){
            game.phase = 3;
        }
        if((sb.getId() == 100) && (contact.getFixtureB().isSensor()) && (sa.getId() == 400)){
            game.phase = 3;
        }
        // The single | evaluates both sides but gives the same result as ||. Only while phase is
        // 0, id 100 touching 103 or 216 frees the 100 body's rotation, makes the other body static
        // and moves phase to 1, so later contacts are skipped while phase is not 0.
        if((sa.getId() == 103) | (sa.getId() == 216)){
            if((sb.getId() == 100) && game.phase == 0) {
                contact.getFixtureB().getBody().setFixedRotation(false);
                contact.getFixtureA().getBody().setType(BodyType.STATIC);
                game.phase = 1;
            }
        }
        if((sb.getId() == 103) | (sb.getId() == 216)){
            if((sa.getId() == 100) && game.phase == 0) {
                contact.getFixtureA().getBody().setFixedRotation(false);
                contact.getFixtureB().getBody().setType(BodyType.STATIC);
                game.phase = 1;
            }
        }
        // Same as the 103/216 rule for id 105, with the extra condition that the 100 body's y
        // velocity is zero or negative at the moment of contact.
        if((sa.getId() == 105)){
            if((sb.getId() == 100) && game.phase == 0 && (contact.getFixtureB().getBody().getLinearVelocity().y <= 0)) {
                contact.getFixtureB().getBody().setFixedRotation(false);
                contact.getFixtureA().getBody().setType(BodyType.STATIC);
                game.phase = 1;
            }
        }
        if((sb.getId() == 105)){
            if((sa.getId() == 100) && game.phase == 0 && (contact.getFixtureA().getBody().getLinearVelocity().y <= 0)) {
                contact.getFixtureA().getBody().setFixedRotation(false);
                contact.getFixtureB().getBody().setType(BodyType.STATIC);
                game.phase = 1;
            }
        }
        // Sensor 202 touched by 102 or 100 takes the first joint on the 202 body. Of that joint's
        // two bodies, it picks the one whose body user data, not fixture user data, has id 201,
        // checking body B and otherwise falling back to body A. Every revolute joint on the chosen
        // body gets its motor enabled at speed 20. The 202 body needs at least one joint, or
        // getJointList() returns null and this throws.
        if((sa.getId() == 202) && (contact.getFixtureA().isSensor()) && ((sb.getId() == 102) || (sb.getId() == 100))){
            Body body = (((SpriteAnimation)contact.getFixtureA().getBody().getJointList().joint.getBodyB().getUserData()).getId() == 201)?contact.getFixtureA().getBody().getJointList().joint.getBodyB():contact.getFixtureA().getBody().getJointList().joint.getBodyA();
            for(JointEdge list = body.getJointList(); list != null; list = list.next){
                // The joint kind is read from the JointType constant name, and only REVOLUTE
                // joints are cast and changed.
                if(list.joint.m_type.name().contentEquals("REVOLUTE")){
                    RevoluteJoint rjoint = (RevoluteJoint)list.joint;
                        rjoint.m_enableMotor = true;
                        rjoint.m_motorSpeed = 20f;
                }
            }
        }
        // Mirror with the 202 sensor on fixture B.
        if((sb.getId() == 202) && (contact.getFixtureB().isSensor()) && ((sa.getId() == 102) || (sa.getId() == 100))){
            Body body = (((SpriteAnimation)contact.getFixtureB().getBody().getJointList().joint.getBodyB().getUserData()).getId() == 201)?contact.getFixtureB().getBody().getJointList().joint.getBodyB():contact.getFixtureB().getBody().getJointList().joint.getBodyA();
            for(JointEdge list = body.getJointList(); list != null; list = list.next){
                if(list.joint.m_type.name().contentEquals("REVOLUTE")){
                    RevoluteJoint rjoint = (RevoluteJoint)list.joint;
                    rjoint.m_enableMotor = true;
                    rjoint.m_motorSpeed = 20f;
                }
            }
        }
        // Id 211 hit by 101 gets a mass-scaled impulse along positive x, a velocity change of 10,
        // and the 101 sprite is set to 0 and stopped. The 212 rules do the same toward negative x.
        if((sb.getId() == 211) && (sa.getId() == 101)){
            contact.getFixtureB().getBody().applyLinearImpulse(new Vec2(10f * contact.getFixtureB().getBody().getMass(), 0f * contact.getFixtureB().getBody().getMass()), contact.getFixtureB().getBody().getWorldCenter());
            sa.setId(0);
            sa.stopped = true;
        }
        if((sa.getId() == 211) && (sb.getId() == 101)){
            contact.getFixtureA().getBody().applyLinearImpulse(new Vec2(10f * contact.getFixtureA().getBody().getMass(), 0f * contact.getFixtureA().getBody().getMass()), contact.getFixtureA().getBody().getWorldCenter());
            sb.setId(0);
            sb.stopped = true;
        }
        if((sb.getId() == 212) && (sa.getId() == 101)){
            contact.getFixtureB().getBody().applyLinearImpulse(new Vec2(-10f * contact.getFixtureB().getBody().getMass(), 0f * contact.getFixtureB().getBody().getMass()), contact.getFixtureB().getBody().getWorldCenter());
            sa.setId(0);
            sa.stopped = true;
        }
        if((sa.getId() == 212) && (sb.getId() == 101)){
            contact.getFixtureA().getBody().applyLinearImpulse(new Vec2(-10f * contact.getFixtureA().getBody().getMass(), 0f * contact.getFixtureA().getBody().getMass()), contact.getFixtureA().getBody().getWorldCenter());
            sb.setId(0);
            sb.stopped = true;
        }
    }

    /**
     * Re-reads the current ids, so these rules match the ids at separation, not the ones seen when
     * the contact began.
     */
    @Override
    public void endContact(Contact contact) {
        SpriteAnimation sa = (SpriteAnimation) contact.getFixtureA().getUserData();
        SpriteAnimation sb = (SpriteAnimation) contact.getFixtureB().getUserData();
        // Counterpart of the state increment: a sensor 100 separating from 200, 102 or 0 lowers
        // state by one.
        if ((sa.getId() == 100) && (contact.getFixtureA().isSensor()) && ((sb.getId() == 200) || (sb.getId() == 102) || (sb.getId() == 0))) {
            if(!(contact.isTouching())){
                game.state--;
            }
        }
        if ((sb.getId() == 100) && (contact.getFixtureB().isSensor()) && ((sa.getId() == 200) || (sa.getId() == 102) || (sa.getId() == 0))) {
            if(!(contact.isTouching())){
                game.state--;
            }
        }
        // Finds the id 201 body the same way as beginContact and sets speed -30 on its revolute
        // joints. The motor stays enabled, so leaving the sensor turns the joint the other way
        // instead of stopping it.
        if((sa.getId() == 202) && (contact.getFixtureA().isSensor()) && ((sb.getId() == 102) || (sb.getId() == 100))){
            Body body = (((SpriteAnimation)contact.getFixtureA().getBody().getJointList().joint.getBodyB().getUserData()).getId() == 201)?contact.getFixtureA().getBody().getJointList().joint.getBodyB():contact.getFixtureA().getBody().getJointList().joint.getBodyA();
            for(JointEdge list = body.getJointList(); list != null; list = list.next){
                if(list.joint.m_type.name().contentEquals("REVOLUTE")){
                    RevoluteJoint rjoint = (RevoluteJoint)list.joint;
                    rjoint.m_motorSpeed = -30f;
                }
            }
        }
        if((sb.getId() == 202) && (contact.getFixtureB().isSensor()) && ((sa.getId() == 102) || (sa.getId() == 100))){
            Body body = (((SpriteAnimation)contact.getFixtureB().getBody().getJointList().joint.getBodyB().getUserData()).getId() == 201)?contact.getFixtureB().getBody().getJointList().joint.getBodyB():contact.getFixtureB().getBody().getJointList().joint.getBodyA();
            for(JointEdge list = body.getJointList(); list != null; list = list.next){
                if(list.joint.m_type.name().contentEquals("REVOLUTE")){
                    RevoluteJoint rjoint = (RevoluteJoint)list.joint;
                    rjoint.m_motorSpeed = -30f;
                }
            }
        }
    }

    /**
     * setEnabled(false) here holds only for the current step, so these checks repeat every step
     * for as long as the fixtures overlap.
     */
    @Override
    public void preSolve(Contact contact, Manifold manifold) {
        SpriteAnimation sa = (SpriteAnimation) contact.getFixtureA().getUserData();
        SpriteAnimation sb = (SpriteAnimation) contact.getFixtureB().getUserData();
        // Id 105 passes through 102 and 213 with no collision response, in either fixture order.
        if((sb.getId() == 102) && (sa.getId() == 105)){
            contact.setEnabled(false);
        }
        if((sa.getId() == 102) && (sb.getId() == 105)){
            contact.setEnabled(false);
        }
         if((sb.getId() == 213) && (sa.getId() == 105)){
             contact.setEnabled(false);
        }
        if((sa.getId() == 213) && (sb.getId() == 105)){
            contact.setEnabled(false);
        }
         // One-way rule for 103 against 102. The right side simplifies to A's AABB top plus B's
         // half height, so the contact is off while B's center is less than that, meaning B's
         // lower edge is under A's top. Example: with A's top at 2 and B's half height 0.5, a B
         // center of 2.3 is less than 2.5, so the contact is off and B gets y speed 1; at 2.6 the
         // two collide.
         if((sa.getId() == 102) && (sb.getId() == 103)){
             if(contact.getFixtureB().getAABB().getCenter().y < contact.getFixtureA().getAABB().getCenter().y + (contact.getFixtureA().getAABB().upperBound.y - contact.getFixtureA().getAABB().getCenter().y) + (contact.getFixtureB().getAABB().getCenter().y - contact.getFixtureB().getAABB().lowerBound.y)){
                 contact.setEnabled(false);
                 contact.getFixtureB().getBody().setLinearVelocity(new Vec2(0, 1));
             }else {
                 contact.setEnabled(true);
             }
    }
         // Mirror with 103 on fixture A and 102 on fixture B.
         if((sb.getId() == 102) && (sa.getId() == 103)){
            if(contact.getFixtureA().getAABB().getCenter().y < contact.getFixtureB().getAABB().getCenter().y + (contact.getFixtureB().getAABB().upperBound.y - contact.getFixtureB().getAABB().getCenter().y) + (contact.getFixtureA().getAABB().getCenter().y - contact.getFixtureA().getAABB().lowerBound.y)){
                contact.setEnabled(false);
                contact.getFixtureA().getBody().setLinearVelocity(new Vec2(0, 1));
            }else {
                contact.setEnabled(true);
            }
         }
    }

    /**
     * No response after the solver; the impulse data goes unused.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {

    }

}
