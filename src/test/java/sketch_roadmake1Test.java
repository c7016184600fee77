/*
 * Tests a Processing road sketch. One test launches the real sketch and samples two pixels once
 * the ring index first moves. The others build a Road directly and check its 256-slot ring of edge
 * points, index wrap-around, polygon and centre-line extraction, easing end points, and curve
 * continuity. The shared app field only serves as the outer instance for inner Road objects, so
 * tests need no order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PVector;

class sketch_roadmake1Test {
  final sketch_roadmake1 app = new sketch_roadmake1();

  /**
   * The static PVector.add returns a new vector, so dividing it by two leaves the slot's points
   * untouched.
   */
  static PVector mid(sketch_roadmake1.PosData d) {
    return PVector.add(d.p0, d.p1).div(2);
  }

  /**
   * Measures in the XZ plane only, so road height changes cannot alter the 64-unit spacing checks.
   */
  static float distXZ(PVector a, PVector b) {
    return PApplet.dist(a.x, a.z, b.x, b.z);
  }

  @Test
  void startDrawsTheRoadAndAdvancesTheRing() throws InterruptedException {
    // The latch hands the sampled pixels from the animation thread to the test thread.
    CountDownLatch drawn = new CountDownLatch(1);
    int[] seen = new int[2];
    sketch_roadmake1 sketch = new sketch_roadmake1() {
      public void draw() {
        super.draw();
        // Samples only the first frame after idx has advanced; noLoop stops later frames from
        // overwriting seen.
        if (road.idx > 0 && drawn.getCount() > 0) {
          seen[0] = get(width / 2, height - 10);
          seen[1] = get(width / 2, 10);
          noLoop();
          drawn.countDown();
        }
      }
    };
    PApplet.runSketch(new String[] {"sketch_roadmake1"}, sketch);
    assertTrue(drawn.await(120, TimeUnit.SECONDS), "the ring never advanced");
    assertNotEquals(0xFF000000, seen[0], "no road near the bottom centre");
    assertEquals(0xFF000000, seen[1], "the sky is not the black background");
  }

  @Test
  void newRoadFillsEverySlot() {
    sketch_roadmake1.Road road = app.new Road();
    assertEquals(new PVector(-80, 0, 0), road.pos_list[0].p0);
    assertEquals(new PVector(80, 0, 0), road.pos_list[0].p1);
    for (int i = 1; i < 256; i++) {
      sketch_roadmake1.PosData d = road.pos_list[i];
      assertEquals(64, distXZ(mid(road.pos_list[i - 1]), mid(d)), 0.05f, "slot " + i);
      assertEquals(160, d.p0.dist(d.p1), 0.05f, "slot " + i);
      assertEquals(i % 2, d.tex_num, "slot " + i);
    }

    // With t at 0 and t_spd at 0.25, four pushes span one easing run, so slot 3 gets
    // easeInOutExpo(0.5, 0, 8, 1) = 4.
    road.t = 0;
    road.t_spd = 0.25f;
    road.y_chg = 8;
    road.pnt.y = 0;
    for (int i = 1; i <= 4; i++) road.pushNewPos(i);
    for (int i = 1; i <= 4; i++) {
      assertEquals(road.easeInOutExpo((i - 1) / 4f, 0, 8, 1), road.pos_list[i].p0.y, 1e-4f, "slot " + i);
    }
    assertEquals(8, road.pnt.y, 1e-4f);
  }

  @Test
  void incIndexDrivesTheRingOn() {
    sketch_roadmake1.Road road = app.new Road();
    PVector newest = mid(road.pos_list[255]);
    road.incIndex();
    assertEquals(1, road.idx);
    // The slot freed at index 0 is refilled 64 units beyond the previous newest slot.
    assertEquals(64, distXZ(newest, mid(road.pos_list[0])), 0.05f);
    assertEquals(0, road.pos_list[0].tex_num);

    // Slot 255's quad wraps to slot 0 and shares its vectors rather than copying them.
    sketch_roadmake1.PolyData poly = road.getPoly(255);
    assertSame(road.pos_list[0].p0, poly.p[0]);
    assertSame(road.pos_list[0].p1, poly.p[1]);
    assertSame(road.pos_list[255].p1, poly.p[2]);
    assertSame(road.pos_list[255].p0, poly.p[3]);
    PVector[] line = road.getLinePos(255);
    assertEquals(mid(road.pos_list[255]), line[0]);
    assertEquals(mid(road.pos_list[0]), line[1]);

    sketch_roadmake1.PosData passed = road.pos_list[255];
    // 255 more calls make 256 in total, bringing idx back to 0 and replacing every slot.
    for (int i = 1; i < 256; i++) road.incIndex();
    assertEquals(0, road.idx);
    assertNotSame(passed, road.pos_list[255]);
  }

  @Test
  void easingsRunFromBToBPlusC() {
    sketch_roadmake1.Road road = app.new Road();
    // Exponential easing only nears its ends, so t of 0 and 1 get a tolerance of c/2048.
    float tail = 40 / 2048f;
    assertEquals(10, road.easeInOutQuint(0, 10, 40, 1), 1e-4f);
    assertEquals(30, road.easeInOutQuint(0.5f, 10, 40, 1), 1e-4f);
    assertEquals(50, road.easeInOutQuint(1, 10, 40, 1), 1e-4f);
    assertEquals(10, road.easeInOutExpo(0, 10, 40, 1), tail);
    assertEquals(30, road.easeInOutExpo(0.5f, 10, 40, 1), 1e-4f);
    assertEquals(50, road.easeInOutExpo(1, 10, 40, 1), tail);
  }

  @Test
  void setNextTimeStartsTheNextCurveWhereTheLastEnded() {
    sketch_roadmake1.Road road = app.new Road();
    road.t = 0.5f;
    road.t_spd = 0.02f;
    road.angw_beg = 270;
    road.angw_chg = 30;
    road.setNextTime();
    assertEquals(270, road.angw_beg);
    assertEquals(30, road.angw_chg);

    // Stepping from t 0.99 by 0.02 wraps t to 0.01, and the next curve must begin at the old
    // curve's end value.
    road.t = 0.99f;
    float end = road.easeInOutQuint(1, road.angw_beg, road.angw_chg, road.v_dur);
    road.setNextTime();
    assertEquals(0.01f, road.t, 1e-4f);
    assertEquals(end, road.easeInOutQuint(0, road.angw_beg, road.angw_chg, road.v_dur), 1e-3f);
  }
}
