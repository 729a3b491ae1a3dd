/*
 * Exercises the snakedrive sketch without a window by giving it an offscreen 500 by 500 Java2D
 * renderer and calling setup, the key handlers and draw directly. Each test gets a fresh sketch
 * with random seed 1 and drives it through small helpers for frames and keys. It then checks game
 * fields, the strings passed to text in order, and pixel colours read back from the renderer.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/** Drives the sketch as Processing does: its key handlers with key/keyCode set, and draw() frame by frame. */
public class SnakedriveTest {

  /**
   * Holds every string drawn through text, in call order, so tests can assert on exact screen
   * wording and on what was shown last.
   */
  List<String> texts = new ArrayList<String>();
  snakedrive sk;

  @Before
  public void open() {
    // The anonymous subclass records each text call before drawing it, so draw's output stays
    // unchanged.
    sk = new snakedrive() {
      public void text(String str, float x, float y) {
        texts.add(str);
        super.text(str, x, y);
      }
    };
    // The renderer is built, sized and begun by hand before setup so that draw and g.get work with
    // no window.
    sk.g = new PGraphicsJava2D();
    sk.g.setParent(sk);
    sk.g.setPrimary(false);
    sk.g.setSize(500, 500);
    sk.g.beginDraw();
    sk.setup();
    // Seeding after setup makes the mouse placement and wandering in later frames repeatable.
    sk.randomSeed(1);
  }

  void frames(int n) {
    for (int i = 0; i < n; i++) sk.draw();
  }

  /**
   * The handlers read key and keyCode, so both are set before each call; arrow keys pass CODED as
   * key.
   */
  void press(char key, int keyCode) {
    sk.key = key;
    sk.keyCode = keyCode;
    sk.keyPressed();
  }

  void release(char key, int keyCode) {
    sk.key = key;
    sk.keyCode = keyCode;
    sk.keyReleased();
  }

  /** Starts a game with the given mice only, in place of the 10 random ones. */
  void startWith(float[]... mice) {
    // Space starts the game, then the random mice are replaced; each array is x, y and heading in
    // radians, and no arrays leaves no mice.
    press(' ', ' ');
    sk.apples = new HashSet<snakedrive.Apple>();
    for (float[] m : mice) {
      snakedrive.Apple ap = sk.new Apple();
      ap.x = m[0];
      ap.y = m[1];
      ap.ang = m[2];
      sk.apples.add(ap);
    }
  }

  @Test
  public void startShowsTitleArenaAndSnakeWithoutScoreOrMice() {
    sk.draw();
    assertEquals(Arrays.asList("SNAKEDRIVE", "SPACE TO PLAY", "LEFT & RIGHT STEERS", "EAT MICE", "AVOID WALLS & SELF"), texts);
    assertTrue(sk.apples.isEmpty());
    assertEquals(sk.color(200), sk.g.get(2, 2));
    assertEquals(sk.color(120), sk.g.get(250, 400));
    assertEquals(sk.GREEN, sk.g.get(250, 253));
  }

  @Test
  public void spaceStartsAGameOnceAndNotDuringPlay() {
    press(' ', ' ');
    assertTrue(sk.playing);
    assertEquals(0, sk.score);
    assertEquals(10, sk.apples.size());
    for (snakedrive.Apple ap : sk.apples) {
      // Each mouse sits on the rim, 250 from the centre, facing it: at x 500 with heading PI, 500
      // + 250 * cos(PI) gives 250.
      assertEquals(250, PApplet.dist(ap.x, ap.y, 250, 250), 0.01);
      assertEquals(250, ap.x + 250 * PApplet.cos(ap.ang), 0.01);
      assertEquals(250, ap.y + 250 * PApplet.sin(ap.ang), 0.01);
    }
    assertEquals(250, sk.s.x, 0);
    assertEquals(250, sk.s.y, 0);
    assertEquals(-PApplet.HALF_PI, sk.s.a, 0);
    sk.draw();
    assertEquals("SCORE:0", texts.get(texts.size() - 1));

    // References are kept to show that a second space during play replaces nothing and keeps the
    // score.
    snakedrive.Snake snake = sk.s;
    HashSet<snakedrive.Apple> mice = sk.apples;
    sk.score = 3;
    press(' ', ' ');
    assertSame(snake, sk.s);
    assertSame(mice, sk.apples);
    assertEquals(3, sk.score);
  }

  @Test
  public void leftAndRightTurnWhileHeld() {
    startWith();
    press((char) PApplet.CODED, PApplet.LEFT);
    frames(2);
    // Two held frames at 0.1 radian each give -HALF_PI - 0.2, and the heading holds after release.
    assertEquals(-PApplet.HALF_PI - 0.2f, sk.s.a, 1e-5);
    assertTrue(sk.s.x < 250);
    release((char) PApplet.CODED, PApplet.LEFT);
    sk.draw();
    assertEquals(-PApplet.HALF_PI - 0.2f, sk.s.a, 1e-5);
    press((char) PApplet.CODED, PApplet.RIGHT);
    frames(3);
    // Three right-turn frames from -HALF_PI - 0.2 add 0.3 and give -HALF_PI + 0.1.
    assertEquals(-PApplet.HALF_PI + 0.1f, sk.s.a, 1e-5);
    release((char) PApplet.CODED, PApplet.RIGHT);
    sk.draw();
    assertEquals(-PApplet.HALF_PI + 0.1f, sk.s.a, 1e-5);
  }

  @Test
  public void snakeMovesForwardAndItsBodySettlesAt50Points() {
    startWith();
    frames(100);
    assertTrue("the two newest body points are no self-hit", sk.playing);
    // After 100 frames the head has moved from y 250 to 150, one unit per frame, and the body
    // spans y 200 to 151.
    assertEquals(150, sk.s.y, 0.01);
    assertEquals(50, sk.s.tail.size());
    assertEquals(200, sk.s.tail.get(0).y, 0.01);
    assertEquals(151, sk.s.tail.get(49).y, 0.01);
  }

  @Test
  public void eatingScoresFlashesRedGrowsAndReplacesTheMouse() {
    press(' ', ' ');
    snakedrive.Apple food = sk.apples.iterator().next();
    // The mouse is put 5 units straight ahead of the head at the centre, so the first frame eats
    // it.
    food.x = 250;
    food.y = 245;
    sk.draw();
    assertEquals(1, sk.score);
    assertEquals(10, sk.apples.size());
    assertFalse(sk.apples.contains(food));
    assertEquals(80, sk.s.MAX, 0);
    assertEquals(1.04f, sk.s.speed, 1e-6);
    sk.draw();
    // The red flash shows on the frame after eating, and grey returns on the next.
    assertEquals(sk.color(255, 0, 0), sk.g.get(2, 2));
    sk.draw();
    assertEquals(sk.color(200), sk.g.get(2, 2));
  }

  @Test
  public void miceWanderAndTurnBackOffTheBodyAndTheRim() {
    startWith();
    frames(30);
    snakedrive.Apple onBody = sk.new Apple(), offRim = sk.new Apple(), free = sk.new Apple();
    onBody.x = 254; onBody.y = 240; onBody.ang = 0;
    offRim.x = 499.5f; offRim.y = 250; offRim.ang = 0;
    free.x = 100; free.y = 250; free.ang = 0;
    sk.apples.addAll(Arrays.asList(onBody, offRim, free));
    sk.draw();
    // After 30 frames the body runs through x 250 above the centre, so the mouse there reverses to
    // about PI; the mouse at the rim turns to -PI.
    assertEquals(PApplet.PI, onBody.ang, 0.051);
    assertEquals(-PApplet.PI, offRim.ang, 1e-5);
    frames(20);
    assertNotEquals(0, free.ang, 1e-3);
  }

  @Test
  public void leavingTheArenaEndsTheGameAndSpaceStartsAgain() {
    startWith(new float[] {250, 240, 0});
    frames(300);
    assertFalse(sk.playing);
    assertEquals(1, sk.score);
    assertTrue(texts.contains("SCORE:1"));
    assertEquals(sk.color(0), sk.g.get(250, 20));
    // Once the game is over, draw no longer moves the head.
    float y = sk.s.y;
    sk.draw();
    assertEquals(y, sk.s.y, 0);
    press(' ', ' ');
    assertTrue(sk.playing);
    assertEquals(0, sk.score);
    assertEquals(250, sk.s.y, 0);
  }

  @Test
  public void bitingItsOwnBodyEndsTheGame() {
    startWith(new float[] {250, 245, 0});
    // Holding right curls the snake into its own body well inside the rim.
    press((char) PApplet.CODED, PApplet.RIGHT);
    frames(100);
    assertEquals(1, sk.score);
    assertFalse(sk.playing);
    assertTrue(PApplet.dist(sk.s.x, sk.s.y, 250, 250) < 250);
  }

  @Test
  public void circleLineIntersect() {
    // Read as a segment from (0,0) to (10,0) and a circle of radius 2: a centre 1 unit off the
    // segment hits, a centre 3 units off misses, and so do centres beyond either end.
    assertTrue(sk.circleLineIntersect(0, 0, 10, 0, 5, 1, 2));
    assertFalse(sk.circleLineIntersect(0, 0, 10, 0, 5, 3, 2));
    assertFalse(sk.circleLineIntersect(0, 0, 10, 0, 15, 0, 2));
    assertFalse(sk.circleLineIntersect(0, 0, 10, 0, -5, 0, 2));
  }
}
