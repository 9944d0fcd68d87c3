/*
 * Draws a grid of leaves as a bordered AWT panel. The constructor fills a flat array with one
 * SingleLeaf per cell, paint gives each leaf an equal share of the panel, and update renders
 * through an off-screen image so each frame is copied to the screen in one step. Setting blankview
 * to M_B_CLEAR leaves only the border.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

// one LeafPanel
class LeafPanel extends Panel
{    

   /**
    * Indexed column by column: cell (i, j) sits at i * nleafsH + j, so in a 2-wide, 3-high grid
    * cell (1, 2) is element 5.
    */
   SingleLeaf [] singleleafs;

   int nleafsW;
   int nleafsH;

   public static final int M_NONE = -1;
   public static final int M_LEFT = 0;
   public static final int M_RIGHT = 1;

   int paneltype;

   public static final int M_B_BLANK = 0;      
   public static final int M_B_CLEAR = 5;   
   
   int blankview = M_B_BLANK;

  private Image        offScreenImage;
  private Dimension    offScreenSize;
  private Graphics     offScreenGraphics;

/*
 * Update - paints into an off-screen image of the panel's size
 * and then copies it to the screen in one step.
 */
  public final synchronized void update(Graphics g)
  {
      Dimension d = getSize();

      // The buffer is rebuilt on first use and after any resize; offScreenSize is only read once
      // offScreenImage is set, so testing the image first keeps the size check from failing on
      // null.
      if ((offScreenImage == null)
  	|| (d.width != offScreenSize.width)
        || (d.height != offScreenSize.height))
         {
         offScreenImage = createImage(d.width, d.height);
         offScreenSize = d;
         offScreenGraphics = offScreenImage.getGraphics();
         }

      offScreenGraphics.clearRect(0,0,d.width,d.height);
      paint(offScreenGraphics);
      g.drawImage(offScreenImage, 0, 0, null);
  }

   public LeafPanel(int w, int h, int type)
   {
      paneltype = type;
      nleafsW = w;
      nleafsH = h;

      singleleafs = new SingleLeaf[nleafsW * nleafsH];
      for (int i = 0; i < nleafsW; i++)
         for (int j = 0; j < nleafsH; j++)
            singleleafs[(i * nleafsH) + j] = new SingleLeaf();
      LR.SetCompColors(this);
   }

   public void paint(Graphics g)
   {

      g.setColor(Color.black);
      g.drawRect(1,1,getSize().width - 2, getSize().height - 2);

      if (blankview == M_B_CLEAR)
         return;

      // Multiplying before dividing places cells without drift, e.g. width 300 with 3 leaves gives
      // origins 0, 100 and 200, each 100 wide.
      for (int xx = 0; xx < nleafsW; xx++)
         for (int yy = 0; yy < nleafsH; yy++)
            singleleafs[(xx * nleafsH) + yy].paintW(g,
                  (getSize().width * xx)/nleafsW, getSize().width/nleafsW,
                  (getSize().height * yy)/nleafsH, getSize().height/nleafsH);
      }



} // end of class LeafPanel
