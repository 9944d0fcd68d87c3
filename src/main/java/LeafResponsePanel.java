/*
 * Shows trial feedback in a bordered AWT panel that prefers 180 by 180 pixels. The value of
 * blankview picks what is drawn: nothing, a cross, a tick, or only a message. The tick and
 * message-only states also show a prompt to click for the next trial. Like the leaf grid panel,
 * update paints into an off-screen image and copies it to the screen in one step.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

// one LeafResponsePanel
class LeafResponsePanel extends Panel
{      

   public static final int M_NONE = -1;
   public static final int M_LEFT = 0;
   public static final int M_RIGHT = 1;

   int paneltype;

   public static final int M_B_BLANK = 0;  
   public static final int M_B_TICK = 1;
   public static final int M_B_CROSS = 2;
   public static final int M_B_JUSTMESSAGE = 3;    
   public static final int M_B_CLEAR = 5;    

   int blankview = M_B_BLANK;


  String leafname = "";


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

      // Rebuild on first use or resize; the null test must come first because offScreenSize is
      // unset until then.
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

   public LeafResponsePanel(int type)
   {
	super(new FlowLayout());
      paneltype = type;
      LR.SetCompColors(this);
      }

  public Dimension getPreferredSize()
     {
     return new Dimension(180,180);
     }

   public void paint(Graphics g)
   {

      g.setColor(Color.black);
      g.drawRect(1,1,getSize().width - 2, getSize().height - 2);

      if (blankview == M_B_CLEAR)
         return;

      // Blank and clear both stop after the border is drawn.
      if (blankview == M_B_BLANK)
         return;

      int panwid =  getSize().width;
      int panhei =  getSize().height;

      // Marks stay within a 10% margin; a 180-pixel panel uses 18 to 162 on each axis.
      int panx0 = panwid/10;
      int panx1 = 9*panwid/10;
      int pany0 = panhei/10;
      int pany1 = 9*panhei/10;

      if (blankview == M_B_CROSS)   {
         g.drawLine(panx0,pany0, panx1,pany1);
         g.drawLine(panx0,pany1, panx1,pany0);
         }
      else if (blankview == M_B_TICK)   {
         // The tick runs from the left edge at mid-height down to a third of the width at 4/5
         // height, then up to the top right; at 180 pixels: (18,90) to (60,144) to (162,18).
         int panm_y = panhei/2;
         int panmx = panwid/3;
         int panbot = 4*panhei/5;
         g.drawLine(panx0, panm_y, panmx, panbot);
         g.drawLine(panmx, panbot, panx1, pany0);
         }
      // The prompt sits 5 pixels from the left and 20 above the bottom edge.
      if (blankview == M_B_TICK  || blankview == M_B_JUSTMESSAGE)
         g.drawString("Click here for next trial", 5,getSize().height - 20);

      }



} // end of class LeafResponsePanel
