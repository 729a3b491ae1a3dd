import java.util.ArrayList;
import java.util.HashSet;

import processing.core.PApplet;

public class snakedrive extends PApplet {

  /**
   * Arena geometry throughout assumes this 500 by 500 window: the centre is (250,250) and the
   * radius is 250.
   */
  int GREEN = color(100,255,100);
  /**
   * A score of -1 means no game has been played yet. Draw code uses this to decide whether to show
   * a score and whether to draw a dead snake in black.
   */
  int score = -1;
  boolean playing = false;
   
  Snake s = new Snake();
  HashSet<Apple> apples = new HashSet<Apple>();
  
  /**
   * Resets everything for a new round: score 0, ten fresh apples and a snake back at the centre.
   * Space calls it only while not playing.
   */
  public void startGame() {
   
    score = 0;
    playing = true;
    apples = new HashSet<Apple>();
    for(int i=0; i<10; i++) {
      apples.add(new Apple());
    }
    s = new Snake();
    
  }
  
  public void setup() {
    
    size(500,500);
    textSize(20);
    
  }
  
  boolean virgin = true;
  
  class Segment {
   
    float x,y;
    Segment(float x0 , float y0) {
      x = x0; y = y0; 
    }
  }
  
  class Apple {
   
    float x,y; 
    float ang, as;
    
    Apple() {
     
      // Each apple spawns at a random point on the arena rim and starts heading straight at the
      // centre, which is why it uses a - PI.
      float a = random(TWO_PI);
      x = 250 + 250 * cos(a);
      y = 250 + 250 * sin(a);
      ang = a - PI;
      
    }
    
    float sp = 1;
    public void move() {
      // On about 20% of frames the turn rate `as` drifts by up to ±0.05. It is added to the
      // heading, then kept within ±0.2.
      if(random(1) < 0.2f) {
       as += random(-0.05f,0.05f);
       ang += as; 
       if(as > 0.2f) as = 0.2f;
       if(as < -0.2f) as = -0.2f;
      }
      x += sp * cos(ang);
      y += sp * sin(ang);
      
      // Touching any snake segment reverses the heading. Leaving the arena points it back at the
      // centre.
      if(s.appleHit(this)) {
       ang += PI; 
      }
      if(dist(x,y,250,250) > 250) {
       ang = atan2(y - 250, x - 250) - PI; 
      }
      
    }
    
    float size = 10;
    public void draw() {
      fill(200);
      stroke(200);
      strokeWeight(2);
      ellipse(x,y,size,size);
      // The tail line trails 14 pixels behind the heading. The four whiskers sprout from a point 5
      // pixels ahead, at ±(90° ± 0.3 rad).
      line(x,y,x + 14 * cos(ang - PI), y + 14 * sin(ang - PI));
      strokeWeight(1);
      stroke(0);
      float tx = x + 5 * cos(ang);
      float ty = y + 5 * sin(ang);
      float tl = 5;
      float ta = 0.3f;
      line(tx,ty,tx + tl * cos(ang + HALF_PI + ta), ty + tl * sin(ang + HALF_PI + ta));
      line(tx,ty,tx + tl * cos(ang + HALF_PI - ta), ty + tl * sin(ang + HALF_PI - ta));
      line(tx,ty,tx + tl * cos(ang - HALF_PI + ta), ty + tl * sin(ang - HALF_PI + ta));
      line(tx,ty,tx + tl * cos(ang - HALF_PI - ta), ty + tl * sin(ang - HALF_PI - ta));
    }
  }
  
  
  class Snake {
   
    float a;
    float x,y;
    ArrayList<Segment> tail = new ArrayList<Segment>(); 
    Snake() {
      x = 250; y = 250; a = -HALF_PI;
    }
    
    float TURN = 0.1f;
    float MAX = 50;
    float speed = 1;
    public void move() {
      if(leftPressed) a -= TURN;
      if(rightPressed) a += TURN;
      // The current position is recorded before moving, so the tail always ends where the head was
      // last frame.
      tail.add(new Segment(x,y));
      x += speed * cos(a);
      y += speed * sin(a);
      if(dist(x,y,250,250) > 250) {
       playing = false; 
      }
      // The background flashes red on any frame an apple is eaten and returns to grey on the next
      // move.
      bg = color(200);
      HashSet<Apple> eat = new HashSet<Apple>();
      for(Apple ap: apples) {
       // Eaten apples are gathered first and removed after the loop, because removing from
       // `apples` while iterating it would throw. Each one eaten is replaced, so the count stays
       // at ten.
       if(dist(x,y,ap.x,ap.y) < ap.size) {
         bg = color(255,0,0);
         eat.add(ap);
         MAX += 30;
         speed += 0.04f;
         score++;
       }
      }
      apples.removeAll(eat);
      for(int k=0; k<eat.size(); k++) {
        apples.add(new Apple()); 
      }
    }
    
    public void draw() {
      if(!playing && score != -1) {
       fill(0);
       stroke(0);
      }
      else {
        fill(GREEN);
        stroke(GREEN);
      }
      strokeWeight(4);
      // At most one segment is dropped per frame, while `move` adds one per frame. The tail length
      // follows MAX, which grows by 30 per apple.
      if(tail.size() > MAX) {
       tail.remove(0);
      }
      float tx = x;
      float ty = y;
      for(int k=tail.size()-1; k>=0; k--) {
        Segment s = tail.get(k);
        line(tx,ty,s.x,s.y);
        tx = s.x;
        ty = s.y;
      }
      // The self-collision test skips the two newest segments, which always touch the head. It
      // checks the rest against a radius-2 circle at the head.
      int k = tail.size()-3;
      if(k >= 0) {
       float btx = tail.get(k).x;
       float bty = tail.get(k).y;
       stroke(0);
        for(int v=k; v>=0; v--) {
          Segment s = tail.get(v);
          if(circleLineIntersect(btx,bty,s.x,s.y,x,y,2)) {
            playing = false;
          }
          btx = s.x;
          bty = s.y;
        }
      }
      noStroke();
      ellipse(x,y,10,10);
      fill(0);
      noStroke();
      ellipse(x + 3 * cos(a - QUARTER_PI),y + 3 * sin(a - QUARTER_PI),4,4);
      ellipse(x + 3 * cos(a + QUARTER_PI),y + 3 * sin(a + QUARTER_PI),4,4);
    }
    
    /**
     * Reports whether the apple's circle of radius `size` crosses any tail segment. A tail with
     * fewer than two points never hits.
     */
    public boolean appleHit(Apple a) {
     int k = tail.size()-1;
     if(k > 0) {
      float tx = tail.get(k).x;
      float ty = tail.get(k).y;
      stroke(0);
      for(int v=k; v>=0; v--) {
        Segment s = tail.get(v);
        if(circleLineIntersect(tx,ty,s.x,s.y,a.x,a.y,a.size)) {
          return true;
        }
        tx = s.x;
        ty = s.y;
      }
      return false;
     }
     else {
      return false; 
     }
    }   
  }
  
  
  int bg = color(200);
  boolean leftPressed, rightPressed, shiftPressed;
  
  public void draw() {
    background(bg);
    fill(120);
    stroke(0);
    strokeWeight(3);
    ellipse(250,250,500,500);
    
    // Apples keep moving on the title screen; only the snake pauses.
    if(playing) {
      s.move();
    }
    s.draw();
    for(Apple a: apples) {
     a.move();
     a.draw();
    }
        
    if(!playing) {
      fill(0);
      text("SNAKEDRIVE",100,100);
      if(score != -1) text("SCORE:"+score,200,200);
      text("SPACE TO PLAY",200,300);
      text("LEFT & RIGHT STEERS",200,325);
      text("EAT MICE",200,350);
      text("AVOID WALLS & SELF",200,375);
    }
    else {
      fill(0);
      text("SCORE:"+score,345,495);
    }
    
  }
  
  public void keyPressed() {
    if(keyCode == LEFT) leftPressed = true;
    if(keyCode == RIGHT) rightPressed = true;
    if(key == ' ' && !playing) {
     startGame(); 
    }
    
  }
  
  public void keyReleased() {
    if(keyCode == LEFT) leftPressed = false;
    if(keyCode == RIGHT) rightPressed = false;
    // Releasing 'z' clears shiftPressed; no key sets it.
    if(key == 'z') {
      shiftPressed = false;
    } 
  }
  
  
  /**
   * Tests whether the segment from (x1,y1) to (x2,y2) crosses the circle of radius r at (cx,cy),
   * by solving |P1 + t·d − C|² = r² for t.
   */
  public boolean circleLineIntersect(float x1, float y1, float x2, float y2, float cx, float cy, float r) {

    float dx = x2 - x1;
    float dy = y2 - y1;

    // quadratic formula: at^2 + bt + c, solve for t along the line
    float a = (dx * dx) + (dy * dy);
    float b = 2 * ((dx * (x1 - cx)) + (dy * (y1 - cy)));
    // c is |P1 − C|² − r², written out term by term.
    float c = (cx * cx) + (cy * cy) + (x1 * x1) + (y1 * y1) - (2 * ((cx * x1) + (cy * y1))) - (r * r);
    // A negative discriminant means the infinite line misses the circle.
    if ((b * b) - (4 * a * c) < 0) return false; // no collision
    float sx1 = x1 + ((-b + sqrt((b * b) - (4 * a * c))) / (2 * a)) * dx;
    float sy1 = y1 + ((-b + sqrt((b * b) - (4 * a * c))) / (2 * a)) * dy;
    float sx2 = x1 + ((-b - sqrt((b * b) - (4 * a * c))) / (2 * a)) * dx;
    float sy2 = y1 + ((-b - sqrt((b * b) - (4 * a * c))) / (2 * a)) * dy;

    // line A is the end that is farther from the circle center
    float aLineX, aLineY;
    // Example: for segment (0,0)–(10,0) with circle (5,1) and r=2, a=100, b=−100 and c=22. That
    // gives t≈0.673 or 0.327, so the crossings are at x≈6.73 and x≈3.27. Both ends are equally far
    // from the centre, so (0,0) is chosen. Its distance to 6.73 is under 10, so the result is
    // true.
    if (dist(x1,y1,cx,cy) < dist(x2,y2,cx,cy)) {
      aLineX = x2; 
      aLineY = y2;
    } 
    else {
      aLineX = x1; 
      aLineY = y1;
    }

    // an intersection point lies on the segment if it is closer to line A than the segment is long
    if ((dist(aLineX,aLineY,sx1,sy1) < dist(x1,y1,x2,y2)) ||
      (dist(aLineX,aLineY,sx2,sy2) < dist(x1,y1,x2,y2))) {
      return true;
    }

    return false;
  }
  
  
  public static void main(String _args[]) {
    // Launches the sketch by its class name with a light grey window background.
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "snakedrive" });
  }
  
}
