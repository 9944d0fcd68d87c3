import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Random;

// one leaf in one place of a LeafPanel's grid
class SingleLeaf
{

   // each category's prototype: width to length, lobes, depth of the lobes, stalk to length
   static final float [][] prototypes = {
      { 0.30f,  0, 0.00f, 0.30f },
      { 0.85f,  0, 0.00f, 0.10f },
      { 0.75f,  5, 0.45f, 0.20f },
      { 0.50f, 11, 0.15f, 0.00f } };

   /**
    * Tests find leaf pixels by this exact colour.
    */
   public static final Color leafcolor = new Color(40, 130, 40);

   float [] shape;      // null: no leaf
   float leafsize;

   public void Set(int category, float SDfactor, int seed, float size)
   {
      // A seeded Random gives the same shape for the same category, SDfactor and seed, so an LDEF
      // line fixes a trial's leaves.
      Random r = new Random(seed);
      shape = new float[4];
      for (int i = 0; i < 4; i++)
         shape[i] = prototypes[category][i] + SDfactor * (float) r.nextGaussian();
      leafsize = size;
   }

   public void paintW(Graphics g, int x, int w, int y, int h)
   {
      if (shape == null)
         return;
      // the leaf's half length; the leaf and its stalk fill the cell when leafsize is 1
      double scale = leafsize * Math.min(w, h) / Math.max(2 * Math.abs(shape[0]), 2 + shape[3]);
      int cx = x + w/2;
      // This raises the leaf by half the stalk, so the leaf and its stalk are centred together.
      int cy = y + h/2 - (int) (scale * shape[3] / 2);
      int lobes = Math.round(shape[1]);
      Polygon p = new Polygon();
      // There are 72 outline points, 5 degrees apart.
      for (int i = 0; i < 72; i++)   {
         double a = i * Math.PI / 36;
         // Lobes pull the radius in by up to the depth: a depth of 0.45 dips it to 0.55 of scale.
         double r = scale * (1 - shape[2] * (1 - Math.cos(lobes * a)) / 2);
         p.addPoint(cx + (int) (r * shape[0] * Math.sin(a)), cy - (int) (r * Math.cos(a)));
         }
      g.setColor(leafcolor);
      g.fillPolygon(p);
      // The stalk is 3 pixels wide and runs from the centre to the leaf's tip plus the stalk
      // length.
      g.fillRect(cx - 1, cy, 3, (int) (scale * (1 + shape[3])));
   }

} // end of class SingleLeaf
