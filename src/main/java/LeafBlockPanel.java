/*
 * Runs one block of a two-choice category-learning task. SetUp loads the block's categories,
 * spread and end rules, then clicks drive each trial: a click on a response panel showing its
 * message or tick calls NextTrial, which either hands control back to LeafDisplay.NextBlock or
 * draws fresh seeds, posts an LDEF line and paints both sides. A click on a leaf panel then calls
 * Response, which scores it, marks tick and cross, and posts a C line. The blankview fields of the
 * four panels are the shared state that Clicked reads to decide whether a click counts.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

// the two sides of a block's trials, left and right, each a LeafPanel above a LeafResponsePanel
class LeafBlockPanel extends Panel
{

   LeafDisplay leafdisplay;
   int nLeafsW;
   int nLeafsH;
   /**
    * The same seed goes to cell i on both sides, so the two sides differ only in category.
    */
   int [] leafseeds;      // one a place, index x * nLeafsH + y
   /**
    * 0 or 1 from random.nextInt(2), compared with LeafPanel.M_LEFT; 1 - correctpanel is the other
    * side.
    */
   int correctpanel;      // the side that shows category A

   LeafPanel [] leafpanels = new LeafPanel[2];
   LeafResponsePanel [] responsepanels = new LeafResponsePanel[2];

   ScptItm block;      // the block's categories, SDfactor and trials
   float leafsize;
   /**
    * Both are reset to zero by SetUp and checked in NextTrial against the block's limits.
    */
   int ntrials, ncorrect;
   Random random = new Random();

   public LeafBlockPanel(LeafDisplay ld, int w, int h)
   {
      super(new GridLayout(1, 2, 10, 0));
      leafdisplay = ld;
      nLeafsW = w;
      nLeafsH = h;
      leafseeds = new int[w * h];
      // One listener serves all four panels; Clicked tells them apart by comparing the event's
      // component.
      MouseAdapter ma = new MouseAdapter()   {
         public void mousePressed(MouseEvent e)   {
            Clicked(e.getComponent());
            }
         };
      // Side doubles as the index into the two-element arrays, so M_LEFT..M_RIGHT must lie within
      // 0..1.
      for (int side = LeafPanel.M_LEFT; side <= LeafPanel.M_RIGHT; side++)   {
         Panel p = new Panel(new BorderLayout());
         p.add("Center", leafpanels[side] = new LeafPanel(w, h, side));
         p.add("South", responsepanels[side] = new LeafResponsePanel(side));
         leafpanels[side].addMouseListener(ma);
         responsepanels[side].addMouseListener(ma);
         add(p);
         }
   }

   void SetViews(int leafview, int responseview)
   {
      for (int side = LeafPanel.M_LEFT; side <= LeafPanel.M_RIGHT; side++)   {
         leafpanels[side].blankview = leafview;
         responsepanels[side].blankview = responseview;
         leafpanels[side].repaint();
         responsepanels[side].repaint();
         }
   }

   /**
    * ncor of -1 lets only ntot end the block. The message view also makes the response panels
    * clickable, so the first click there starts trial 1.
    */
   public void SetUp(int catA, int catB, float sd, int ntot, int ncor, float size)
   {
      block = new ScptItm(null, catA, catB, ntot, ncor, sd);
      leafsize = size;
      ntrials = 0;
      ncorrect = 0;
      SetViews(LeafPanel.M_B_CLEAR, LeafResponsePanel.M_B_JUSTMESSAGE);
   }

   public void NextRandomSetLeaves()
   {
      for (int i = 0; i < leafseeds.length; i++)   {
         // The correct side shows categoryA and the other side categoryB.
         leafpanels[correctpanel].singleleafs[i].Set(block.categoryA, block.SDfactor, leafseeds[i], leafsize);
         leafpanels[1 - correctpanel].singleleafs[i].Set(block.categoryB, block.SDfactor, leafseeds[i], leafsize);
         }
      // The blank response view is what Clicked requires before it takes a leaf click as an
      // answer.
      SetViews(LeafPanel.M_B_BLANK, LeafResponsePanel.M_B_BLANK);
   }

   /**
    * A right answer only sets the tick; a wrong one also puts a cross on the clicked side. With
    * bLive false, counts and marks change but nothing is posted.
    */
   public void Response(int side, boolean bLive)
   {
      ntrials++;
      if (side == correctpanel)
         ncorrect++;
      else
         responsepanels[side].blankview = LeafResponsePanel.M_B_CROSS;
      responsepanels[correctpanel].blankview = LeafResponsePanel.M_B_TICK;
      responsepanels[side].repaint();
      responsepanels[correctpanel].repaint();
      if (bLive)
         leafdisplay.results.PostMessage((side == correctpanel ? "C1 " : "C0 ")
               + (side == LeafPanel.M_LEFT ? "L" : "R"));
   }

   /**
    * The end test runs before a new trial starts. Example: ntot 10 and ncor 2 with wrong, right,
    * right answers gives ncorrect 2, so the next click ends the block after 3 trials.
    */
   void NextTrial()
   {
      // nCorrectTrialsRequired -1: only nTotalTrials ends the block
      if (ntrials >= block.nTotalTrials
            || (block.nCorrectTrialsRequired >= 0 && ncorrect >= block.nCorrectTrialsRequired))   {
         leafdisplay.NextBlock();
         return;
         }
      correctpanel = random.nextInt(2);
      // The trial number is 1-based because ntrials counts trials already answered.
      StringBuffer sb = new StringBuffer("LDEF " + (ntrials + 1)
            + (correctpanel == LeafPanel.M_LEFT ? " L" : " R"));
      for (int i = 0; i < leafseeds.length; i++)   {
         leafseeds[i] = random.nextInt();
         // Each seed is paired with the left side's category: categoryA when the correct side is
         // left, otherwise categoryB.
         sb.append(" " + leafseeds[i] + " " + (correctpanel == LeafPanel.M_LEFT ? block.categoryA : block.categoryB));
         }
      // The LDEF line is posted before the leaves are set and shown.
      leafdisplay.results.PostMessage(sb.toString());
      NextRandomSetLeaves();
   }

   void Clicked(Object source)
   {
      // A leaf click counts only while the correct side's response panel is blank, that is between
      // NextRandomSetLeaves and Response. A response-panel click moves on only from the tick or
      // the message view, so clicking a cross or a blank panel does nothing.
      for (int side = LeafPanel.M_LEFT; side <= LeafPanel.M_RIGHT; side++)
         if (source == leafpanels[side])   {
            // the leaves await an answer until the correct side shows its tick
            if (responsepanels[correctpanel].blankview == LeafResponsePanel.M_B_BLANK)
               Response(side, true);
            }
         else if (source == responsepanels[side]
               && (responsepanels[side].blankview == LeafResponsePanel.M_B_TICK
               || responsepanels[side].blankview == LeafResponsePanel.M_B_JUSTMESSAGE))
            NextTrial();
   }

} // end of class LeafBlockPanel
