/*
 * Builds and runs a JBox2D physics world for a tile-based 2D game. initWorld must run first: it
 * creates the world with downward gravity, the tracking lists and one shared static ground body,
 * and registers a CollisionListener that holds a reference back to this object. The add methods
 * then create bodies or ground fixtures, mostly sizing them from a SpriteAnimation's frame size in
 * pixels (divided by 64 to get Box2D half-extents) and storing that SpriteAnimation as user data
 * so contact handling and drawing can find the sprite. update destroys bodies queued in
 * pendingRemoval and then advances the world one fixed step. World changes lock on the World
 * object and each list locks on itself, so these methods can be called from a thread other than
 * the one running update.
 */
package com.pelronix.storyofredfree;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.jbox2d.dynamics.joints.WeldJoint;
import org.jbox2d.dynamics.joints.WeldJointDef;

public class PhysicsWorld {
    // Category bitmasks
    final short categoryPlayer = 1;
    /**
     * Each category is a single distinct bit, so a fixture belongs to exactly one group and masks
     * can combine groups with bitwise OR.
     */
    final short categoryEnemy = 2;
    final short categoryBullet = 4;
    final short categoryCrate = 16;
    final short categoryLog = 32;
    final short categoryGround = 256;
    final short categoryCoin = 64;

    // Mask bitmasks
    final short maskPlayer = categoryEnemy | categoryBullet | categoryCrate | categoryCoin | categoryGround;
    /**
     * Box2D lets two fixtures collide only when each one's category bit is set in the other's
     * mask. For example, a hero (category 1, maskPlayer) and a ground fixture (category 256,
     * maskAll) collide because maskPlayer contains 256 and -1 contains 1.
     */
    final short maskBird = categoryPlayer | categoryBullet | categoryCrate | categoryLog | categoryGround;
    /**
     * As a short, -1 has all 16 bits set, so this mask accepts every category, just like maskAll
     * and maskDefault.
     */
    final short maskNone = -1;
    /**
     * Used with categoryCrate by addFire. It includes categoryPlayer, and maskPlayer includes
     * categoryCrate, so those bodies collide with the hero.
     */
    final short maskCrate = categoryPlayer | categoryEnemy | categoryBullet | categoryLog | categoryGround;
    /**
     * Used with categoryLog by addWater. It leaves out categoryPlayer, and maskPlayer leaves out
     * categoryLog, so water bodies and the hero pass through each other in either direction.
     */
    final short maskLog = categoryEnemy | categoryBullet | categoryCrate | categoryGround;
    final short maskAll = -1;
    final short maskDefault = -1;

    // UserData IDs
    final int idNone = 0;
    /**
     * Of these IDs, only idBlockK, idBlockL and idBlockM are used in this class, as
     * SpriteAnimation constructor arguments for parts of the sailing boat.
     */
    final int idHero = 100;
    final int idHeroJump = 150;
    final int idSlime = 101;
    final int idSlimeBig = 102;
    final int idSpider = 103;
    final int idBat = 104;
    final int idCoinSmall = 111;
    final int idCoinBig = 112;
    final int idGem = 113;
    final int idKey = 114;
    final int idWorm = 105;
    final int idFrog = 106;
    final int idFish = 107;
    
    final int idDoor = 200;
    final int idSpring = 300;
    final int idZero = 0;
    final int idExit = 400;

    // User data code
    final int idBlockA = 201;
    final int idBlockB = 202;
    final int idBlockC = 203;
    final int idBlockD = 204;
    final int idBlockE = 205;
    final int idBlockF = 206;
    final int idBlockG = 207;
    final int idBlockH = 208;
    final int idBlockI = 209;
    final int idBlockJ = 210;
    final int idBlockK = 211;   
    final int idBlockL = 212;    
    final int idBlockM = 213;
    final int idBlockN = 214;   
    final int idBlockO = 215;   
    final int idBlockP = 216;   
    
    final int idBossA = 320; 
    final int idBossB = 321; 
    final int idBossC = 322; 

    /**
     * Created in initWorld. createBody, destroyBody and step are run while holding this object's
     * lock, so a body is not added or removed while update is stepping the world.
     */
    private World world;
    private BodyDef staticBodyDef;
    /**
     * The single static body that addGroundBox and the addGroundSlope methods attach fixtures to.
     * It is null until createGroundBody runs, so those methods need initWorld first.
     */
    private Body groundBody;
    
    /**
     * Allocated by initWorld with maxBodies empty slots.
     */
    public Body[] bodies;
    /**
     * Raw lists, all created by initWorld. airBodies is filled by addAir, earthBodies by addEarth,
     * fireBodies by addFire and addSmoke, waterBodies by addWater, heroBodies by addHero,
     * staticBodies by createGroundBody and cogBodies by addCog. allBodies collects the sea,
     * blaster, springer, boat, ice, wood, exit-door and spiker bodies. Each add is done while
     * holding that list's own lock.
     */
    public ArrayList airBodies;
    public ArrayList earthBodies;
    public ArrayList fireBodies;
    public ArrayList waterBodies;
    public ArrayList heroBodies;
    public ArrayList allBodies;
    public ArrayList projectiles;
    public ArrayList staticBodies;
    public ArrayList cogBodies;
    /**
     * Holds Keyframe objects. drainSpawnQueue empties it and returns copies.
     */
    public ArrayList spawnQueue;
    /**
     * Bodies placed here are destroyed at the start of the next update, before the world steps.
     */
    public ArrayList pendingRemoval;

    int state = 0;
    boolean finished = false;
    final int modeSolo = 1;
    final int modeDuo = 2;
    final int modeTrio = 3;
    boolean ready;

    /**
     * Only stored and returned by setPhase and getPhase. Nothing else in this class reads it.
     */
    int phase = 0;
    /**
     * True only while update is clearing pendingRemoval and stepping the world. getStepping
     * exposes it to callers.
     */
    boolean stepping = false;

    /**
     * Length of the bodies array allocated in initWorld.
     */
    int maxBodies = 9120;
    int capacityA = 100;
    int capacityB = 100;
    int capacityC = 100;
    int capacityD = 100;
  

    // Timing properties
    public float frameRate = 60f;
    /**
     * Computed once, when the field is initialised, from the default frame rate: 1/60 is about
     * 0.0167 seconds per step. Assigning frameRate later does not change timeStep.
     */
    public float timeStep = 1.0f / frameRate;
    /**
     * Passed to world.step as both the velocity and the position iteration count.
     */
    private int iterations = 2;

    public int spawnCount = 0;
    public int hitCount = 0;
    public int missCount = 0;
    public int comboCount = 0;
    public int deathCount = 0;

    /**
     * Does no setup. initWorld must be called before any other method, because the world, every
     * list and the ground body are created there.
     */
    public PhysicsWorld(){
        
    }

    /**
     * Rotates point counterclockwise about center by angle radians, using the standard 2D rotation
     * applied to the offset from center. Example: point (2,1), center (1,1) and angle π/2 give the
     * offset (1,0), which rotates to (0,1), so the result is (1,2). A new Vec2 is returned and
     * neither argument is modified.
     */
    public Vec2 rotatePoint(Vec2 point, Vec2 center, float angle) {
            float x = (float)Math.cos(angle) * (point.x - center.x) 
                    - (float)Math.sin(angle) * (point.y - center.y) + center.x;
            float y = (float)Math.sin(angle) * (point.x - center.x) 
                    + (float)Math.cos(angle) * (point.y - center.y) + center.y;
            return new Vec2(x, y);
    }

     /**
      * Creates a kinematic box as wide as the whole tiled sprite strip. It is stored in allBodies,
      * and the caller receives the body.
      */
     public Body addSea(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa, int frame) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        // A kinematic body is not moved by gravity or collisions. With zero velocity it stays in
        // place and still pushes dynamic bodies that touch it.
        bodyDef.type = BodyType.KINEMATIC;
        bodyDef.allowSleep = false;
        bodyDef.fixedRotation = false; // Allow rotation

        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        
        // The width covers every tile of the strip. For example, a 32-pixel frame tiled 10 times
        // gives 320 pixels, so the half-width is 320/64 = 5 and the box is 10 units wide.
        float width = sa.getFrameWidth() * sa.getTileCountX();
        float height =  sa.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        pShape.setAsBox((width/64)  , (height/64));

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.shape = pShape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.0f;
        // The same SpriteAnimation is stored on both the fixture and the body, so contact code can
        // reach the sprite from either one.
        fixtureDef.userData = sa;
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(allBodies){
            allBodies.add(body);
        }
        
        return body;
    }
     
    /**
     * Creates the single static body that ground fixtures attach to. initWorld places it at (0,0),
     * so fixture coordinates given to the ground methods are also world coordinates.
     */
    public void createGroundBody(float x, float y){
        // Create ground
        staticBodyDef = new BodyDef();
        staticBodyDef.type = BodyType.STATIC;
        staticBodyDef.position.set(x, y);
        synchronized(world){
            groundBody = world.createBody(staticBodyDef);
        }
        synchronized(staticBodies){
            staticBodies.add(groundBody);
        }
    }
    /**
     * Adds a box fixture to groundBody. xIndex and yIndex are its centre in world units and are
     * used as given, while sx and sy are pixel sizes that get divided by 64.
     */
    public void addGroundBox(float xIndex, float yIndex, float sx, float sy){        
        // Add a box fixture to the shared ground body
        PolygonShape groundShape = new PolygonShape();
        // Example: sx = sy = 32 gives half-extents of 0.5, so the fixture is a 1×1 box centred at
        // (xIndex, yIndex) in the ground body's frame.
        groundShape.setAsBox(
            (sx)/64f,      // Half width in meters
            (sy)/64f,      // Half height in meters
            new Vec2(xIndex, yIndex),
            0.0f         // No rotation
        );

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.restitution = 0.01f;
        fixtureDef.friction = 1.0f;
        // Each ground fixture gets its own empty SpriteAnimation as user data, so contact code
        // finds a SpriteAnimation here as it does on sprite bodies.
        fixtureDef.userData = new SpriteAnimation();
        
        // Ground collides with everything
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;
    
        groundBody.createFixture(fixtureDef);
    }
    
    /**
     * Creates the hero as a dynamic body with one upright hexagon fixture plus a small sensor at
     * its lower tip, and records it only in heroBodies.
     */
    public void addHero(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
            
        Body body;
        // The vertices run counterclockwise, as Box2D polygons expect: bottom-left, bottom tip,
        // bottom-right, top-right, top tip, top-left. The hexagon is 1.9 units wide and 3.9 units
        // tall.
        Vec2 vects[] = new Vec2[6];
            vects[0] = new Vec2();
            vects[0].set(-0.95f,-0.95f);
            vects[1] = new Vec2();
            vects[1].set(0.0f,-1.95f);
            
            vects[2] = new Vec2();
            vects[2].set(0.95f,-0.95f);
            
            vects[3] = new Vec2();
            vects[3].set(0.95f,1.0f);
            
            vects[4] = new Vec2();
            vects[4].set(0.00f,1.95f);
            
            vects[5] = new Vec2();
            vects[5].set(-0.95f,1.0f);
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.DYNAMIC;
            bodyDef.allowSleep = false;
            // fixedRotation keeps the hero upright however contacts push it, because the body gets
            // no rotational response.
            bodyDef.fixedRotation = true;

            bodyDef.position.set(xIndex, yIndex);
            synchronized(world){
                body = world.createBody(bodyDef);
            }
            // The hero starts moving right at 1 unit per second.
            body.setLinearVelocity(new Vec2(1, 0));
            
            float speed = (float)(0.2 + Math.random() * 4);
            
            PolygonShape pShape = new PolygonShape();
            pShape.set(vects, 6);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = pShape;
            fixtureDef.density = 10.0f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.friction = 0.3f;
            fixtureDef.userData = sa;
            // As categoryPlayer with maskPlayer, the hero touches enemies, earth bodies, fire
            // bodies, cogs and ground-category bodies, but passes through water bodies.
            fixtureDef.filter.categoryBits = categoryPlayer;
            fixtureDef.filter.maskBits = maskPlayer;

            body.createFixture(fixtureDef);
            body.setUserData(sa);
            
            // Sensor box at the lower tip
            PolygonShape hShape = new PolygonShape();
            // A 1.0 × 0.2 box centred on the bottom tip (0, -1.95). This places the sensor exactly
            // where the hero's shape meets whatever it stands on.
            hShape.setAsBox(0.5f, 0.1f, vects[1], 0.0f);

            // The same FixtureDef is reused, so the sensor keeps density 10, the hero's
            // SpriteAnimation and the player filter. As a sensor it reports overlaps to the
            // contact listener but never pushes other bodies.
            fixtureDef.isSensor = true;
            fixtureDef.shape = hShape;
            body.createFixture(fixtureDef);
            
            // The hero is not added to allBodies, so code that walks allBodies does not see it.
            synchronized(heroBodies){
               heroBodies.add(body); 
            }
    }
    
    /**
     * Builds two dynamic bodies welded together: a solid box sized from playerSA and a sensor box
     * sized from frameSA that sits slightly above and to the right. Both are added to allBodies.
     */
    public void addBlaster(float xIndex, float yIndex, float sx, float sy,SpriteAnimation playerSA, SpriteAnimation frameSA ) {

        Body body;
        // Create player
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = true;
        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        
        float width = playerSA.getFrameWidth();
        float height =  playerSA.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        // The extra 0.1 makes the box taller than the sprite. For example, a 64×64 frame gives
        // half-extents of 1 and 1.1, so the box is 2 units wide and 2.2 units tall.
        pShape.setAsBox((width/64) , (height/64) + 0.1f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = pShape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 1f;
        fixtureDef.isSensor = false;
        fixtureDef.userData = playerSA;
        // Classed as ground with maskAll, so this body collides with everything whose mask
        // contains the ground bit.
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(playerSA);
    
        // Define box
        bodyDef.type = BodyType.DYNAMIC;
        // bodyDef is reused, so the second body keeps the DYNAMIC type and allowSleep true, and
        // only its position moves by (0.1, 0.75).
        bodyDef.position.set(0.1f + xIndex, 0.75f +yIndex);
        Body boxBody;
        
        synchronized(world) {
            boxBody = world.createBody(bodyDef);
        }
        
        PolygonShape boxShape = new PolygonShape();
        // Each half-width is reduced by 0.2, so the sensor is 0.4 units narrower than the frame
        // sprite.
        boxShape.setAsBox(((float)frameSA.getFrameWidth()/64) - 0.2f ,  ((float)frameSA.getFrameHeight()/64));
        fixtureDef.shape = boxShape;
        // fixtureDef is also reused: the sensor keeps density 1, friction 1 and the ground filter,
        // and only its shape, sensor flag and user data change.
        fixtureDef.isSensor = true;
        fixtureDef.userData = frameSA;
        
        
        boxBody.createFixture(fixtureDef);
        boxBody.setUserData(frameSA);
        
        // Welds the two bodies at the first body's centre, so they move and rotate as one piece.
        // collideConnected false stops them from colliding with each other.
        WeldJointDef weldJointDef = new WeldJointDef();
        weldJointDef.initialize(body, boxBody, body.getWorldCenter());
        weldJointDef.collideConnected = false;
        
        WeldJoint weldJoint = (WeldJoint)world.createJoint(weldJointDef);

        weldBodies(body, boxBody, false);
        
        synchronized(allBodies){
            allBodies.add(body);
            allBodies.add(boxBody);
        }
    }
    
    /**
     * Builds a three-body springboard. A static anchor and a sensor "wheel" are welded together,
     * and a solid "spoke" swings on a revolute joint pinned to the anchor. All three bodies go
     * into allBodies.
     */
    public void addSpringer(float xIndex, float yIndex, float sx, float sy, SpriteAnimation anchorSA, SpriteAnimation playerSA, SpriteAnimation frameSA) {
        Body body;
            // Create player
            BodyDef bodyDef = new BodyDef();
            // The anchor is static, so it never moves. Everything welded or jointed to it is held
            // in place relative to it.
            bodyDef.type = BodyType.STATIC;
            bodyDef.allowSleep = false;

            bodyDef.position.set(xIndex, yIndex);
            synchronized(world) {
                body = world.createBody(bodyDef);
            }

            float width = anchorSA.getFrameWidth();
            float height =  anchorSA.getFrameHeight();

            PolygonShape pShape = new PolygonShape();
            pShape.setAsBox((width/64)  , (height/64));

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = pShape;
            fixtureDef.density = 1.0f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.friction = 1f;
            fixtureDef.isSensor = false;
            fixtureDef.userData = anchorSA;
            fixtureDef.filter.categoryBits = categoryGround;
            fixtureDef.filter.maskBits = maskAll;

            body.createFixture(fixtureDef);
            body.setUserData(anchorSA);
    
            // Define wheel
            bodyDef.type = BodyType.DYNAMIC;
            // bodyDef is reused with its type changed to DYNAMIC. The wheel is centred 2 units
            // left of the anchor and 0.25 units higher.
            bodyDef.position.set((xIndex - 2), 0.25f + yIndex);
           Body wheelBody;
            synchronized(world) {
                wheelBody = world.createBody(bodyDef);
            }

            // createFixture clones the shape, so resizing pShape here for the wheel does not
            // change the anchor's fixture.
            pShape.setAsBox((float)playerSA.getFrameWidth() / 64  ,  (float)playerSA.getFrameHeight() / 64);
            fixtureDef.shape = pShape;
            // Only the wheel fixture is a sensor. The spoke below turns isSensor off again so that
            // it physically pushes bodies.
            fixtureDef.isSensor = true;
            fixtureDef.userData = playerSA;

            wheelBody.createFixture(fixtureDef);
            wheelBody.setUserData(playerSA);
        
            // Define spoke
            bodyDef.type = BodyType.DYNAMIC;
            // The spoke is centred 1.5 units right of the anchor, half-way to the pivot at xIndex
            // + 3.
            bodyDef.position.set((xIndex + 1.5f), yIndex + 0.25f);
            Body spokeBody;
            synchronized(world) {
                spokeBody = world.createBody(bodyDef);
            }

            pShape.setAsBox((float)frameSA.getFrameWidth()/ 64  ,  (float)frameSA.getFrameHeight()/ 64);
            fixtureDef.shape = pShape;
            fixtureDef.isSensor = false;
            fixtureDef.userData = frameSA;


            spokeBody.createFixture(fixtureDef);
            spokeBody.setUserData(frameSA);
            // The weld holds the wheel at a fixed offset from the static anchor, so gravity cannot
            // pull it down.
            weldBodies(body, wheelBody, false);
            
            RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
            // The spoke is bodyA and the anchor is bodyB, and they are pinned at (xIndex + 3,
            // yIndex + 0.25). The joint angle is the anchor's angle minus the spoke's angle.
            revoluteJointDef.initialize(spokeBody, body, new Vec2(xIndex + 3, yIndex + 0.25f));
            revoluteJointDef.collideConnected = false;
            // Because the anchor never turns, the limits of 0 to π/4 let the spoke rotate only
            // clockwise, up to 45 degrees from where it started. That swing raises the end of the
            // spoke on the left of the pivot.
            revoluteJointDef.enableLimit = true;
            // With the motor off, maxMotorTorque and motorSpeed have no effect. The spoke moves
            // only under gravity and contacts until it reaches a limit.
            revoluteJointDef.enableMotor = false;
            revoluteJointDef.maxMotorTorque = 2000.0f;
            revoluteJointDef.motorSpeed = 200.0f;
            revoluteJointDef.lowerAngle = 0;
            revoluteJointDef.upperAngle = (float)(0.25 * Math.PI);
            
            RevoluteJoint revoluteJoint;
            synchronized(world){
                revoluteJoint = (RevoluteJoint)world.createJoint(revoluteJointDef);
            }

            synchronized(allBodies){
                allBodies.add(body);
                allBodies.add(wheelBody);
                allBodies.add(spokeBody);
            }
        }
        
        public void setPhase(int newPhase){
            phase = newPhase;
        }
 
        /**
         * Creates a weld joint anchored at body1's world centre, which locks the relative position
         * and angle of the two bodies. collide chooses whether the welded bodies may still collide
         * with each other.
         */
        public void weldBodies(Body body1, Body body2, boolean collide) {
            WeldJointDef weldJointDef = new WeldJointDef();
            weldJointDef.initialize(body1, body2, body1.getWorldCenter());
            weldJointDef.collideConnected = collide;

            synchronized(world){
                WeldJoint weldJoint = (WeldJoint)world.createJoint(weldJointDef);
            }
        }
        
        /**
         * Reads the flag that update sets while it is stepping the world.
         */
        public boolean getStepping(){
            return stepping;
        }
    
    /**
     * Adds a right-triangle ground fixture filling a 1×1 cell centred at (xIndex, yIndex). The
     * right angle is at the bottom-left, so the surface slopes down from left to right. sx and sy
     * do not affect the size.
     */
    public void addGroundSlopeA(float xIndex, float yIndex, float sx, float sy  ) {
        // Add a triangle fixture to the shared ground body
        Vec2 points2[] = new Vec2[3];
        points2[0] = new Vec2();
        // The vertices are top-left, bottom-left and bottom-right, in counterclockwise order. They
        // are given in groundBody coordinates, which equal world coordinates while groundBody
        // stays at (0,0).
        points2[0].set(-0.5f + xIndex, 0.5f + yIndex);
        points2[1] = new Vec2();
        points2[1].set(-0.5f + xIndex,-0.5f + yIndex);
        
        points2[2] = new Vec2();
        points2[2].set(0.5f + xIndex, -0.5f + yIndex);

        PolygonShape groundShape = new PolygonShape();
        groundShape.set(points2, 3);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.restitution = 0.01f;
        fixtureDef.friction = 1.0f;
        fixtureDef.userData = new SpriteAnimation();
        
        // Ground collides with everything
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;
    
        groundBody.createFixture(fixtureDef);
    }
    
    public boolean getFinished(){
        return finished;
    } 
    
    public int getPhase(){
        return phase;
    }
    
    /**
     * The same 1×1 cell as addGroundSlopeA, but with the right angle at the top-left: top-right,
     * top-left and bottom-left, counterclockwise. The slanted side faces down and to the right,
     * like a sloped ceiling.
     */
    public void addGroundSlopeB(float xIndex, float yIndex, float sx, float sy  ) {
        // Add a triangle fixture to the shared ground body
        Vec2 points2[] = new Vec2[3];
        points2[0] = new Vec2();
        points2[0].set(0.5f + xIndex, 0.5f + yIndex);       
        points2[1] = new Vec2();
        points2[1].set(-0.5f + xIndex,0.5f + yIndex);        
        points2[2] = new Vec2();
        points2[2].set(-0.5f + xIndex, -0.5f + yIndex);

        PolygonShape groundShape = new PolygonShape();
        groundShape.set(points2, 3);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.restitution = 0.01f;
        fixtureDef.friction = 1.0f;
        fixtureDef.userData = new SpriteAnimation();
        
        // Ground collides with everything
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;
    
        groundBody.createFixture(fixtureDef);
    }
    
      /**
       * The right angle is at the top-right: top-right, top-left and bottom-right,
       * counterclockwise. The slanted side faces down and to the left.
       */
      public void addGroundSlopeC(float xIndex, float yIndex, float sx, float sy  ) {
       
        // Add a triangle fixture to the shared ground body
        Vec2 points2[] = new Vec2[3];
        points2[0] = new Vec2();
        points2[0].set(0.5f + xIndex, 0.5f + yIndex);       
        points2[1] = new Vec2();
        points2[1].set(-0.5f + xIndex,0.5f + yIndex);        
        points2[2] = new Vec2();
        points2[2].set(0.5f + xIndex, -0.5f + yIndex);

        PolygonShape groundShape = new PolygonShape();
        groundShape.set(points2, 3);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.restitution = 0.01f;
        fixtureDef.friction = 1.0f;
        fixtureDef.userData = new SpriteAnimation();
        
        // Ground collides with everything
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;
    
        groundBody.createFixture(fixtureDef);
    }
      
    /**
     * The right angle is at the bottom-right: top-right, bottom-left and bottom-right,
     * counterclockwise. The surface rises from left to right, mirroring addGroundSlopeA.
     */
    public void addGroundSlopeD(float xIndex, float yIndex, float sx, float sy  ) {
       
        // Add a triangle fixture to the shared ground body
        Vec2 points2[] = new Vec2[3];
        points2[0] = new Vec2();
        points2[0].set(0.5f + xIndex, 0.5f + yIndex);       
        points2[1] = new Vec2();
        points2[1].set(-0.5f + xIndex,-0.5f + yIndex);        
        points2[2] = new Vec2();
        points2[2].set(0.5f + xIndex, -0.5f + yIndex);

        PolygonShape groundShape = new PolygonShape();
        groundShape.set(points2, 3);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.restitution = 0.01f;
        fixtureDef.friction = 1.0f;
        fixtureDef.userData = new SpriteAnimation();
        
        // Ground collides with everything
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;
    
        groundBody.createFixture(fixtureDef);
    }
    
    /**
     * Builds a boat from four dynamic bodies created at the same position: a hull, a narrower base
     * under it and two triangular sensors above it. The base and sensors are each welded to the
     * hull, and only the hull is added to allBodies.
     */
    public void addSailingBoat(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        Body pair;
        // The hull is a trapezoid below the origin. It is 4 units wide at y = -1 and narrows to 3
        // units at y = -1.5.
        Vec2 vects[] = new Vec2[4];
            vects[0] = new Vec2();
            vects[0].set(2.0f,-1.0f);
            
            vects[1] = new Vec2();
            vects[1].set(-2.0f,-1.0f);
            
            vects[2] = new Vec2();
            vects[2].set(-1.5f,-1.5f);
            
            vects[3] = new Vec2();
            vects[3].set(1.5f,-1.5f);
     
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = false;
        bodyDef.fixedRotation = false;
        // Every part body is created from this bodyDef without changing its position, so all the
        // part shapes share one origin. Their local vertices therefore line up, and the welds keep
        // them in that layout.
        bodyDef.position.set(xIndex, yIndex);
        
        synchronized(world){
            body = world.createBody(bodyDef);
        }
        
        PolygonShape pShape = new PolygonShape();
        pShape.set(vects, 4);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = pShape;
        fixtureDef.density = 5.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.6f;
        fixtureDef.userData = sa;
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
// Define base
        
        Vec2 vects2[] = new Vec2[4];
            // The base continues the taper of the hull, from 3 units wide at y = -1.5 down to 2
            // units at y = -2, so it sits directly under the hull.
            vects2[0] = new Vec2();
            vects2[0].set(1.5f,-1.5f);
            
            vects2[1] = new Vec2();
            vects2[1].set(-1.5f,-1.5f);
            
            vects2[2] = new Vec2();
            vects2[2].set(-1f,-2f);
            
            vects2[3] = new Vec2();
            vects2[3].set(1f,-2f);
        

        PolygonShape pShape2 = new PolygonShape();
        pShape2.set(vects2, 4);

        bodyDef.type = BodyType.DYNAMIC;       
        
        synchronized(world) {
            pair = world.createBody(bodyDef);
        }
        
        // fixtureDef is reused, so the base keeps the ground category and maskAll from the hull.
        // Its low density and zero friction reduce its weight and stop it gripping surfaces.
        fixtureDef.shape = pShape2;
        fixtureDef.isSensor = false;
        fixtureDef.density = 0.3f;
        fixtureDef.restitution = 0f;
        fixtureDef.friction = 0.0f;
        fixtureDef.userData = new SpriteAnimation(idBlockM);
        
        pair.createFixture(fixtureDef);
        
        // The base body gets no body-level user data. Its identity is carried only by the
        // fixture's SpriteAnimation built from idBlockM.
        weldBodies(body, pair, false);
        

        
// Define spike
        Vec2 vects3[] = new Vec2[3];
            // A right triangle standing above the hull to the left of the vertical centre line. It
            // reaches 2 units up and 2 units to the left.
            vects3[0] = new Vec2();
            vects3[0].set(-0.09375f,2.0f);
            
            vects3[1] = new Vec2();
            vects3[1].set(-2f,0.09375f);
            
            vects3[2] = new Vec2();
            vects3[2].set(-0.09375f,0.09375f);
        
                
        PolygonShape pShape3 = new PolygonShape();
        pShape3.set(vects3, 3);

        bodyDef.type = BodyType.DYNAMIC;       
        synchronized(world) {
            pair = world.createBody(bodyDef);
        }
        
        pShape3.set(vects3, 3);
        fixtureDef.shape = pShape3;
        // The triangles are sensors, so they report overlaps through the contact listener without
        // blocking anything. They also keep the zero friction and low density set for the base.
        fixtureDef.isSensor = true;
        fixtureDef.userData = new SpriteAnimation(idBlockK);

        pair.createFixture(fixtureDef);
        weldBodies(body, pair, false);
        
        // Define spike
        Vec2 vects4[] = new Vec2[3];
            // This triangle mirrors the previous one on the right of the centre line.
            vects4[0] = new Vec2();
            vects4[0].set(0.09375f,2.0f);
            
            vects4[1] = new Vec2();
            vects4[1].set(0.09375f,0.09375f);
            
            vects4[2] = new Vec2();
            vects4[2].set(2f,0.09375f);
        
                
        PolygonShape pShape4 = new PolygonShape();
        pShape4.set(vects4, 3);

        bodyDef.type = BodyType.DYNAMIC;       
        synchronized(world) {
            pair = world.createBody(bodyDef);
        }
        
        pShape4.set(vects4, 3);
        fixtureDef.shape = pShape4;
        fixtureDef.isSensor = true;
        fixtureDef.userData = new SpriteAnimation(idBlockL);

        pair.createFixture(fixtureDef);
        weldBodies(body, pair, false);
        
        // Only the hull is tracked. The base and the two sensor bodies can be reached only through
        // the world's body list or through their joints.
        synchronized(allBodies){
            allBodies.add(body);
        }
    }
    
    /**
     * Creates a dynamic box sized from the sprite, slightly smaller than the sprite, and tracks it
     * in allBodies.
     */
    public void addIce(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = false;
        bodyDef.fixedRotation = false; // Allow rotation

        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        
        float width = sa.getFrameWidth();
        float height =  sa.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        // Each half-extent is reduced by 0.05. For example, a 64×64 frame gives a 1.9×1.9 box,
        // which leaves a 0.1-unit gap so that neighbouring 2-unit blocks do not overlap at
        // creation.
        pShape.setAsBox((width/64) - 0.05f , (height/64) - 0.05f);

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.shape = pShape;
        fixtureDef.density = 5.0f;
        fixtureDef.restitution = 0.0f;
        // Friction 0.01 lets crates slide almost freely; addWood builds the same box with
        // friction 0.3.
        fixtureDef.friction = 0.01f;
        fixtureDef.userData = sa;
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(allBodies){
            allBodies.add(body);
        }
    }
    
    /**
     * Moves every queued Keyframe out of spawnQueue while holding its lock and returns new
     * Keyframe objects built from each one's frame, x and y. If the queue is empty, the result is
     * an empty list, and the queue is always empty afterwards.
     */
    public ArrayList drainSpawnQueue() {
        ArrayList result = new ArrayList();
        synchronized(spawnQueue) {
            Iterator it = spawnQueue.iterator();
            while(it.hasNext()) {
                Keyframe kf = (Keyframe) it.next();
                // The copy is added before it.remove() runs, so a Keyframe is never dropped
                // between leaving the queue and entering the result.
                result.add(new Keyframe(kf.getFrame(), kf.getX(), kf.getY()));
                it.remove();
            }
        }
        return result;
    }

    /**
     * Same as addIce but with friction 0.3, so these boxes grip surfaces instead of sliding almost
     * freely.
     */
    public void addWood(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = false;
        bodyDef.position.set(xIndex, yIndex);
        synchronized(world){
            body = world.createBody(bodyDef);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        
        float width = sa.getFrameWidth();
        float height =  sa.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        pShape.setAsBox((width/64) - 0.05f , (height/64) - 0.05f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = pShape;
        fixtureDef.density = 5.0f;
        fixtureDef.restitution = 0f;
        fixtureDef.friction = 0.3f;
        fixtureDef.userData = sa;
        fixtureDef.filter.categoryBits = categoryGround;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(allBodies){
            allBodies.add(body);
        }
    }

    
        /**
         * Resets all state for a new level: the bodies array, every list, a new world and the
         * shared ground body. Every other method depends on this having run.
         */
        public void initWorld() {
            ready = false;
            // Init bodies array
            bodies = new Body[maxBodies];
            
            // New lists replace any old ones, so any references other code still holds to the
            // previous lists no longer receive new bodies.
            airBodies = new ArrayList();
            earthBodies = new ArrayList();
            fireBodies = new ArrayList();
            waterBodies = new ArrayList();
            heroBodies = new ArrayList();

            allBodies = new ArrayList();
            projectiles = new ArrayList();
            staticBodies = new ArrayList();
            cogBodies = new ArrayList();
            spawnQueue = new ArrayList();
            pendingRemoval = new ArrayList();

            
            // Init world
            Vec2 gravity;
            // Gravity of -10 on the y axis means positive y points up, which matches the slope and
            // hull vertices above.
            gravity = new Vec2(0f, -10f);
            // The second argument lets bodies that come to rest go to sleep, unless a body's own
            // allowSleep is false, as it is for the hero, sea and boat.
            world = new World(gravity, true);
            
             // Must follow the world's creation, because createGroundBody locks on and adds to
             // world.
             createGroundBody(0f, 0f);
             
            // The listener is set after the world exists and is given this object, so collision
            // callbacks can read the lists and ID constants above.
            world.setContactListener(new CollisionListener(this));
        }
    
        /**
         * Creates a kinematic sensor box for an exit. Its size is fixed at 1 × 0.5 units whatever
         * the sprite size, and it goes into allBodies.
         */
        public void addExitDoor(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
            Body body;

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.KINEMATIC;
            bodyDef.allowSleep = true;

            bodyDef.position.set(xIndex, yIndex);
            synchronized(world) {
                body = world.createBody(bodyDef);
            }
            
            body.setLinearVelocity(new Vec2(0, 0));

            float width = sa.getFrameWidth();
            float height =  sa.getFrameHeight();
            float w =  width / 64f;
            float h =  height / 64f;

            float speed = (float)(0.2 + Math.random() * 4);

            PolygonShape pShape = new PolygonShape();
            pShape.setAsBox(0.5f, 0.25f);

            FixtureDef fixtureDef = new FixtureDef();

            fixtureDef.shape = pShape;
            fixtureDef.density = 10.0f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.friction = 0.0f;
            // As a sensor, the exit only reports overlaps to the contact listener. Bodies move
            // through it freely.
            fixtureDef.isSensor = true;
            fixtureDef.userData = sa;
            fixtureDef.filter.categoryBits = categoryGround;
            fixtureDef.filter.maskBits = maskAll;

            body.createFixture(fixtureDef);
            body.setUserData(sa);

            synchronized(allBodies){
                allBodies.add(body);
            }        
        }
        
        /**
         * Creates a stationary kinematic circle of radius 0.5 as a sensor, tracked in allBodies.
         * Its size is fixed whatever the sprite size.
         */
        public void addSpiker(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
            Body body;
            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.KINEMATIC;
            bodyDef.allowSleep = true;
            bodyDef.position.set(xIndex, yIndex);
            synchronized(world) {
                body = world.createBody(bodyDef);
            }

            float width = sa.getFrameWidth();
            float height =  sa.getFrameHeight();
            float w =  width / 64f;
            float h =  height / 64f;

            CircleShape cShape = new CircleShape();
            cShape.m_radius = 0.5f;

            FixtureDef fixtureDef = new FixtureDef();

            fixtureDef.isSensor = true;

            fixtureDef.shape = cShape;
            fixtureDef.density = 0.0f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.friction = 0.0f;
            fixtureDef.userData = sa;
            fixtureDef.filter.categoryBits = categoryGround;
            fixtureDef.filter.maskBits = maskAll;

            body.createFixture(fixtureDef);
            body.setUserData(sa);

            synchronized(allBodies){
                allBodies.add(body);
            }        
        }
        
        /**
         * Destroys the ground body and then walks the world's body list destroying bodies, all
         * while holding the world lock, and finally empties the tracking lists.
         */
        public void clearWorld() {
            synchronized(world){
                world.destroyBody(groundBody);

                Body b = world.getBodyList();
                while (b != null) {
                    world.destroyBody(b);
                    b = b.getNext();
                }
            }
            
            // The lists are cleared after the bodies are destroyed, so they no longer hold
            // references to bodies that have left the world.
            heroBodies.clear();
            airBodies.clear();
            earthBodies.clear();
            fireBodies.clear();
            waterBodies.clear();
            allBodies.clear();
            staticBodies.clear();
            cogBodies.clear();
            spawnQueue.clear();
        }
        
        
        /**
         * Creates an upright diamond-shaped enemy that keeps a fixed orientation, tracked in
         * airBodies.
         */
        public void addAir(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
            Body body;
            Vec2 vects[] = new Vec2[4];
            // The vertices are top, left, bottom and right, in counterclockwise order. The diamond
            // is 1 unit wide and 2 units tall, and its widest point is at y = 0.375, above the
            // centre.
            vects[0] = new Vec2();
            vects[0].set(0.0f,1.0f);
            vects[1] = new Vec2();
            vects[1].set(-0.5f,0.375f);
            vects[2] = new Vec2();
            vects[2].set(0.0f,-1.0f);
            vects[3] = new Vec2();
            vects[3].set(0.5f,0.375f);

            BodyDef bodyDef = new BodyDef();
            bodyDef.type = BodyType.DYNAMIC;
            bodyDef.allowSleep = true;
            bodyDef.fixedRotation = true;
            bodyDef.position.set(xIndex, yIndex);
            
            synchronized(world) {
                body = world.createBody(bodyDef);
            }

            float speed = (float)(0.2 + Math.random() * 4);

            PolygonShape pShape = new PolygonShape();
            pShape.set(vects, 4);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = pShape;
            // A density of 100 is ten times the hero's 10, so in a collision this body is pushed
            // much less than the hero.
            fixtureDef.density = 100.0f;
            fixtureDef.restitution = 0.0f;
            fixtureDef.friction = 0.3f;
            fixtureDef.userData = sa;
            // Category enemy with maskBird collides with the player, earth bodies, fire bodies,
            // water bodies and ground, but not with cogs or other enemies.
            fixtureDef.filter.categoryBits = categoryEnemy;
            fixtureDef.filter.maskBits = maskBird;

            body.createFixture(fixtureDef);
            body.setUserData(sa);
            
            synchronized(airBodies){
                airBodies.add(body);
            }
        }
        
        /**
         * Advances the simulation by one fixed step while holding the world lock, and raises the
         * stepping flag for the whole duration.
         */
        public void update() {

            stepping = true;
            synchronized(world){
                // Bodies are destroyed here, before the step, because Box2D does not allow
                // removing bodies while the world is stepping, for example from inside a contact
                // callback.
                Iterator it = pendingRemoval.iterator();
                while(it.hasNext()) {
                    Body b = (Body) it.next();
                    world.destroyBody(b);
                }
                pendingRemoval.clear();
                // Each call advances the world by timeStep (1/60 s by default). Calling update
                // once per rendered frame therefore keeps the simulation in real time only at 60
                // frames per second.
                world.step(timeStep, iterations, iterations);
            }
            stepping = false;

        }
    
    /**
     * Creates a roughly round dynamic body from an eight-sided polygon, about 1 unit across, that
     * is free to rotate, tracked in earthBodies.
     */
    public void addEarth(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        
        // The vertices run counterclockwise from the upper left. Eight is the largest vertex count
        // Box2D polygons accept by default.
        Vec2 vects[] = new Vec2[8];
        vects[0] = new Vec2();
        vects[0].set(-0.34375f,0.375f);

        vects[1] = new Vec2();
        vects[1].set(-0.46875f,0.0f);
        vects[2] = new Vec2();
        vects[2].set(-0.375f,-0.34375f);
        vects[3] = new Vec2();
        vects[3].set(0.0f,-0.5f);
        vects[4] = new Vec2();
        vects[4].set(0.375f,-0.34375f);
        vects[5] = new Vec2();
        vects[5].set(0.5f,0.0f);
        vects[6] = new Vec2();
        vects[6].set(0.34375f,0.3125f);
        vects[7] = new Vec2();
        vects[7].set(-0.03125f,0.46875f);
        
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = true;
        
        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        
        float speed = (float)(0.2 + Math.random() * 4);


        PolygonShape pShape = new PolygonShape();
        pShape.set(vects, 8);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = pShape;
        fixtureDef.density = 10.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.3f;
        fixtureDef.userData = sa;
        // In the bullet category with maskAll, this body collides with every category whose mask
        // includes bullets, including the player, enemies and water bodies.
        fixtureDef.filter.categoryBits = categoryBullet;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(earthBodies){
            earthBodies.add(body);
        }
    }
    
    /**
     * Creates a dynamic box at half the sprite's size that keeps a fixed orientation, tracked in
     * fireBodies.
     */
    public void addFire(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = true;
        bodyDef.fixedRotation = true;

        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        
        float width = sa.getFrameWidth();
        float height =  sa.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        // Dividing by 128 instead of 64 halves the box. For example, a 64×64 frame gives
        // half-extents of 0.5, so the box is 1×1.
        pShape.setAsBox((width/128) , (height/128));

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.shape = pShape;
        // Zero density gives the fixture no mass, so Box2D falls back to its default mass of 1 for
        // this dynamic body.
        fixtureDef.density = 0.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.3f;
        fixtureDef.userData = sa;
        fixtureDef.filter.categoryBits = categoryCrate;
        fixtureDef.filter.maskBits = maskCrate;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(fireBodies){
            fireBodies.add(body);
        }
    }
    
     /**
      * Creates a dynamic box that keeps a fixed orientation and has the log category, tracked in
      * waterBodies.
      */
     public void addWater(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        bodyDef.allowSleep = true;
        bodyDef.fixedRotation = true;

        bodyDef.position.set(xIndex, yIndex);
        synchronized(world){
            body = world.createBody(bodyDef);
        }
        body.setLinearVelocity(new Vec2(0, 0));
        
        // The frame width is halved before the usual division by 64. For example, a 64×64 frame
        // gives half-extents of 0.5 and 1, so the box is 1 unit wide and 2 tall.
        float width = (float)sa.getFrameWidth()/2;
        float height =  sa.getFrameHeight();
        
        float speed = (float)(0.2 + Math.random() * 4);
        
        PolygonShape pShape = new PolygonShape();

        pShape.setAsBox((width/64) , (height/64));

        FixtureDef fixtureDef = new FixtureDef();

        fixtureDef.shape = pShape;
        fixtureDef.density = 1.0f;
        fixtureDef.restitution = 0.05f;
        fixtureDef.friction = 0.3f;
        fixtureDef.userData = sa;
        // In the log category with maskLog, the box collides with enemies, earth bodies, fire
        // bodies and ground, but never with the hero.
        fixtureDef.filter.categoryBits = categoryLog;
        fixtureDef.filter.maskBits = maskLog;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(waterBodies){
            waterBodies.add(body);
        }
    }
     
    /**
     * Creates a sensor box that rises at a constant speed, tracked in fireBodies. It also adjusts
     * the sprite before the body is created.
     */
    public void addSmoke(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.KINEMATIC;
        bodyDef.allowSleep = true;
        bodyDef.fixedRotation = true;
        bodyDef.position.set(xIndex, yIndex);
        
            // Moves the sprite's extra x offset 8 left and turns off holding the last frame. Both
            // calls change the SpriteAnimation passed in, so the caller's sprite is modified too.
            sa.setExtraX(sa.getExtraX() - 8);
            sa.setHoldLastFrame(false);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }
        // Math.random() lies in [0, 1), so the upward speed lies in [3, 6). A kinematic body
        // ignores gravity and keeps that speed.
        body.setLinearVelocity(new Vec2((float)0, ((float)Math.random() * 3) + 3));
        
        float width = sa.getFrameWidth();
        float height =  sa.getFrameHeight();
        
        PolygonShape pShape = new PolygonShape();
        pShape.setAsBox((width/64) , (height/64));

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.shape = pShape;
        fixtureDef.density = 0.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.3f;
        fixtureDef.userData = sa;
        // No filter is set, so the fixture keeps the library defaults: category bit 1 and a mask
        // that accepts every category. As a sensor it only reports overlaps.
        fixtureDef.isSensor = true;

        body.createFixture(fixtureDef);
        body.setUserData(sa);
        
        synchronized(fireBodies){
            fireBodies.add(body);
        }
    }
    
    /**
     * Creates a stationary kinematic circle of radius 0.5 as a sensor in the coin category,
     * tracked in cogBodies.
     */
    public void addCog(float xIndex, float yIndex, float sx, float sy, SpriteAnimation sa) {
        Body body;
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.KINEMATIC;
        bodyDef.allowSleep = true;
        bodyDef.position.set(xIndex, yIndex);
        synchronized(world) {
            body = world.createBody(bodyDef);
        }

        float width = sa.getFrameWidth();
        float height =  sa.getFrameHeight();
        float w =  width / 64f;
        float h =  height / 64f;

        CircleShape cShape = new CircleShape();
        cShape.m_radius = 0.5f;

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.isSensor = true;
 
        fixtureDef.shape = cShape;
        fixtureDef.density = 0.0f;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.0f;
        fixtureDef.userData = sa;
        // maskPlayer includes categoryCoin and maskAll includes the player bit, so overlaps with
        // the hero are reported to the contact listener.
        fixtureDef.filter.categoryBits = categoryCoin;
        fixtureDef.filter.maskBits = maskAll;

        body.createFixture(fixtureDef);
        body.setUserData(sa);

        synchronized(cogBodies){
            cogBodies.add(body);
        }        
    }
    
  
}
