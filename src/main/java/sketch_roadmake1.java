/*
 * Generates an endless winding, rising and falling road and flies a camera along it. Road keeps a
 * ring of 256 cross-sections (left and right edge points). Each one is built by stepping a fixed
 * distance along a heading that eases between random turns, with height eased the same way. Each
 * frame draws 72 textured quads starting at the ring index and aims the camera along the
 * centerline, interpolated by t. When t passes 1, the oldest cross-section is replaced by a new
 * far one and the index advances, so the road scrolls.
 */
import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class sketch_roadmake1 extends PApplet {


  PImage img;
  Road road;
  float t;

  public void setup() {
    img = loadImage("road_tex.png"); 
    textureMode(IMAGE);

    noStroke();

    road = new Road();
    t = 0;
  }

  public void draw() {
    background(0);

    // Centerlines two and twelve segments ahead give the eye and look-at points; lerping both by t
    // makes the camera glide between segments.
    PVector[] l0 = road.getLinePos(road.idx + 2);
    PVector[] l1 = road.getLinePos(road.idx + 12);

    float lx0 = getLinearValue(l0[0].x, l0[1].x, t);
    float ly0 = getLinearValue(l0[0].y, l0[1].y, t);
    float lz0 = getLinearValue(l0[0].z, l0[1].z, t);
    float lx1 = getLinearValue(l1[0].x, l1[1].x, t);
    float lz1 = getLinearValue(l1[0].z, l1[1].z, t);
    pushMatrix();
    translate(width / 2, height / 2, 0);
    {
      // Processing's y axis points down, so subtracting ty lifts the eye 50 units above the road.
      float ty = 50;
      camera(lx0, ly0 - ty, lz0, 
          lx1, ly0 - ty, lz1, 
          0.0f, 1.0f, 0.0f);
      int idx = road.idx;
      float tu = 0;                 // テクスチャのＵ座標は固定
      float tw = img.width;         // 繰り返し横使用するんで１枚分が基準
      float th = img.height / 2;    // ２枚まとめて同じ長さということで、half
      // getPoly wraps these indices modulo 256, so the loop may run past the end of the ring.
      for (int i = idx; i < idx + 72; i++) {
        PolyData p = road.getPoly(i);
        // tex_num alternates 0 and 1 between cross-sections, so two consecutive quads use the
        // upper and lower texture halves and together cover the whole image.
        float tv = p.tex_num == 0 ? 0 : th;
        beginShape(QUADS);
        texture(img);
        vertex(p.p[0].x, p.p[0].y, p.p[0].z, tu, tv);
        vertex(p.p[1].x, p.p[1].y, p.p[1].z, tu + tw, tv);
        vertex(p.p[2].x, p.p[2].y, p.p[2].z, tu + tw, tv + th);
        vertex(p.p[3].x, p.p[3].y, p.p[3].z, tu, tv + th);
        endShape();
      }
    }
    popMatrix();

    // Example: after 7 frames t is 1.05, so the index advances and t becomes 0.05, giving one
    // segment about every 6.7 frames.
    t += 0.15f;
    if (t >= 1) {
      road.incIndex();
      t -= 1;
    }
  }

  public float getLinearValue(float v_start, float v_end, float t) {
    return v_start + (v_end - v_start) * t;
  }
  /**
   * One cross-section: left edge p0, right edge p1, and which texture half the quad starting here
   * uses.
   */
  class PosData {
    PVector p0;
    PVector p1;
    int tex_num;
    PosData(float x0, float y0, float z0, float x1, float y1, float z1, int tn) {
      p0 = new PVector(x0, y0, z0);
      p1 = new PVector(x1, y1, z1);
      tex_num = tn;
    }
  }

  class PolyData {
    PVector[] p = new PVector[4];
    int tex_num;

    PolyData(PVector p0, PVector p1, PVector p2, PVector p3, int tn) {
      p[0] = p0;
      p[1] = p1;
      p[2] = p2;
      p[3] = p3;
      tex_num = tn;
    }
  }

  class Road {
    int idx;
    int w; 
    int dist;
    int tex_num;                // 基本 0 と 1 を持つ

    /**
     * Progress through the current curve, separate from the sketch's own t.
     */
    float t;
    float t_spd;                // 時間増分
    float angw_beg;
    float angw_chg;
    float y_chg;                // 値の変化あくまで増分で考える
    float v_dur;                // イージングな変化のとき毎回上限の数値どれだけにする
    PVector pnt;
    PosData[] pos_list;
    Road() {
      idx = 0;
      w = 80;
      dist = 64;
      tex_num = 0;
      t = 0;
      // 270 degrees makes the first step go along negative z, since sin(270) is -1.
      angw_beg = 270;
      v_dur = 1.0f;

      // Must run before pushNewPos, which reads angw_chg, y_chg and t_spd.
      setNextChangeValue();
      pnt = new PVector(0, 0, 0);

      pos_list = new PosData[256];
      //  初めの点を追加
      float x0 = pnt.x - w, x1 = pnt.x + w;
      // First cross-section sits at the origin, spanning x from -80 to 80.
      pos_list[0] = new PosData(x0, pnt.y, pnt.z, x1, pnt.y, pnt.z, tex_num);      
      updateTexNum();
      // Each call advances pnt and t, so the slots chain into one continuous road.
      for (int i = 1; i < pos_list.length; i++) {
        pushNewPos(i); 
      }
    }

    public void setNextChangeValue() {
      angw_chg = random(-80.0f, 80.0f);
      y_chg = random(-10.0f, 10.0f);
      t_spd = random(0.015f, 0.04f);  
    }

    /**
     * Each curve spans about 1/t_spd segments (25 to 67). At its end, the heading and base height
     * take their full change before new random targets are drawn.
     */
    public void setNextTime() {
      t += t_spd;
      if (t >= 1) {
        t -= 1;

        angw_beg += angw_chg;   // 次の道に応じて角度を増やす
        pnt.y += y_chg;         // 次の道に応じて y 座標を増やす

        setNextChangeValue();
      }
    }

    public void incIndex() {
      // Slot idx is the one just passed; the new cross-section continues from the last slot, which
      // in ring order comes just before idx.
      pushNewPos(idx);
      idx = (idx + 1) % pos_list.length;
    }
    public void updateTexNum() {
      tex_num = (tex_num + 1) % 2;
    }

    /**
     * Example: with pnt at the origin, angw 270, h 64 and w 80, the center is (0, cy, -64), p0 is
     * (-80, cy, -64) and p1 is (80, cy, -64).
     */
    public PVector[] getNextPos(PVector pnt, float w, float h, float t, float angw_beg, float angw_chg, float y_chg, float v_dur) {
      float angw = easeInOutQuint(t, angw_beg, angw_chg, v_dur);
      float cy = easeInOutExpo(t, pnt.y, y_chg, v_dur);

      float rad = radians(angw);
      float cx = h * cos(rad) + pnt.x; 
      float cz = h * sin(rad) + pnt.z;
      PVector c = new PVector(cx, cy, cz);

      rad = radians(angw - 90);
      PVector p0 = new PVector(w * cos(rad) + cx, cy, w * sin(rad) + cz);
      rad = radians(angw + 90);
      PVector p1 = new PVector(w * cos(rad) + cx, cy, w * sin(rad) + cz);

      return new PVector[] {c, p0, p1};
    }
    public void pushNewPos(int idx) {
      //  euler 角の時は左右の分も必要
      PVector[] p = getNextPos(pnt, w, dist, t, angw_beg, angw_chg, y_chg, v_dur);
      pos_list[idx] = new PosData(p[1].x, p[1].y, p[1].z, p[2].x, p[2].y, p[2].z, tex_num);
      updateTexNum();

      // Only x and z advance, because cy is an eased offset from pnt.y, which is committed when a
      // curve ends.
      pnt.x = p[0].x;
      pnt.z = p[0].z;
      setNextTime();
    }

    /**
     * t is elapsed time, b is the start, c the change and d the duration; at t = d/2 the result is
     * b + c/2.
     */
    public float easeInOutQuad(float t, float b, float c, float d) {
      t /= d / 2;
      if (t < 1) return c / 2 * t * t + b;
      t--;
      return -c / 2 * (t * (t - 2) - 1) + b;
    }
    public float easeInOutCubic(float t, float b, float c, float d) {
      t /= d / 2;
      if (t < 1) return c / 2 * t * t * t + b;
      t -= 2;
      return c / 2 * (t * t * t + 2) + b;
    }
    public float easeInOutQuint(float t, float b, float c, float d) {
      t /= d / 2;
      if (t < 1) return c / 2 * t * t * t * t * t + b;
      t -= 2;
      return c / 2 * (t * t * t * t * t + 2) + b;
    }
    public float easeInOutExpo(float t, float b, float c, float d) {
      t /= d / 2;
      if (t < 1) return c / 2 * pow(2, 10 * (t - 1)) + b;
      t--;
      return c / 2 * (-pow(2, -10 * t) + 2) + b;
    } 
    public float getLinearValue(float t, float v_start, float v_chg) {
      return v_start + v_chg * t;
    }

    /**
     * Quad between near cross-section idx and far one idx+1, with corners far-left, far-right,
     * near-right, near-left.
     */
    public PolyData getPoly(int idx) {
      PosData p0 = pos_list[(idx + 1) % pos_list.length];
      PosData p1 = pos_list[idx % pos_list.length];

      return new PolyData(p0.p0, p0.p1, p1.p1, p1.p0, p1.tex_num);
    }
    /**
     * Returns the midpoint of the near edge followed by the midpoint of the far edge.
     */
    public PVector[] getLinePos(int idx) {
      PolyData p = getPoly(idx);
      PVector c_start = new PVector((p.p[2].x + p.p[3].x) / 2.0f,
          (p.p[2].y + p.p[3].y) / 2.0f,
          (p.p[2].z + p.p[3].z) / 2.0f);
      PVector c_end = new PVector((p.p[0].x + p.p[1].x) / 2.0f,
          (p.p[0].y + p.p[1].y) / 2.0f,
          (p.p[0].z + p.p[1].z) / 2.0f);

      return new PVector[] {c_start, c_end};
    }
  }

  /**
   * P3D is needed for camera() and 3D vertices.
   */
  public void settings() {
    size(1280, 720, P3D);
  }

  public static void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "sketch_roadmake1" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
