import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// the program's window; runs the experiment's script of blocks
class LeafDisplay extends Frame
{

   /**
    * Message, category A, category B, nTotalTrials, nCorrectTrialsRequired (-1 for none),
    * SDfactor. Categories index SingleLeaf.prototypes, so they range over 0..3.
    */
   static ScptItm [] script = {
      new ScptItm("Block 1: click the side whose leaves are of the category you are learning", 0, 1, 8, -1, 0.1f),
      new ScptItm("Block 2: the same leaves, more varied; the block ends after 6 right answers", 0, 1, 20, 6, 0.2f),
      new ScptItm("Block 3: a new category to learn", 2, 3, 8, -1, 0.1f) };

   Label message = new Label();
   LeafBlockPanel leafblockpanel;
   LeafPostResults results;
   /**
    * This is -1 until the first NextBlock call makes it 0.
    */
   int nblock = -1;

   public LeafDisplay(int type)
   {
      super("Leaves");
      results = new LeafPostResults(type);
      LR.SetCompColors(this);
      add("North", message);
      addWindowListener(new WindowAdapter()   {
         public void windowClosing(WindowEvent e)   {
            System.exit(0);
            }
         });
   }

   /**
    * This must run before NextBlock, which uses leafblockpanel.
    */
   void MakeBlockPanel(int w, int h)
   {
      leafblockpanel = new LeafBlockPanel(this, w, h);
      add("Center", leafblockpanel);
   }

   // flushes what the last block (or the start) posted, and starts the script's next block
   void NextBlock()
   {
      // Flushing first keeps each block's lines in a chunk of their own, ahead of the next block's
      // CATS line.
      results.PostFlush();
      nblock++;
      if (nblock < script.length)   {
         ScptItm si = script[nblock];
         message.setText(si.message);
         results.PostMessage("CATS " + si.categoryA + " " + si.categoryB);
         results.PostMessage("NTRIALSDIS " + si.nTotalTrials + " " + si.SDfactor);
         leafblockpanel.SetUp(si.categoryA, si.categoryB, si.SDfactor,
               si.nTotalTrials, si.nCorrectTrialsRequired, 1.0f);
         }
      else   {
         // With both views cleared, no click leads on, since Clicked needs a tick, JUSTMESSAGE or
         // a blank correct side.
         leafblockpanel.SetViews(LeafPanel.M_B_CLEAR, LeafResponsePanel.M_B_CLEAR);
         message.setText("The experiment is over. Thank you!"
               + (results.debriefurl == null ? "" : " Please read " + results.debriefurl));
         }
   }

   // java LeafDisplay [type]: type is where the results go, one of LeafPostResults' numbers
   public static void main(String args[])
   {
      // With no argument the type is NONE; an argument that is not a number throws
      // NumberFormatException.
      LeafDisplay ld = new LeafDisplay(args.length > 0 ? Integer.parseInt(args[0]) : LeafPostResults.NONE);
      ld.MakeBlockPanel(4, 3);
      // The size is set before FRAMEDIM reads it.
      ld.setSize(900, 650);
      ld.setVisible(true);
      ld.results.PostFlush();   // the SYSTEMDATA line alone; assigns the subject id
      ld.results.PostMessage("FRAMEDIM " + ld.getSize().width + " " + ld.getSize().height);
      ld.results.PostMessage("LEAFARRAY " + ld.leafblockpanel.nLeafsW + " " + ld.leafblockpanel.nLeafsH);
      ld.NextBlock();
   }

} // end of class LeafDisplay
