/*
 * Drives the experiment's window and panels with synthetic mouse presses and checks the results
 * and the drawing. One test runs the first scripted block with file output and compares the file,
 * chunk by chunk, to the lines the trials should produce. Another builds a panel directly and
 * checks when clicks count and when a block ends. The rest paint single leaves and a leaf grid
 * into images and compare pixels.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

// the experiment (run under xvfb-run: it opens windows)
public class LeafDisplayTest
{

   // MouseEvent's class made before a window opens: made first in Click while the toolkit
   // thread takes a window's pointer crossing, it deadlocks with that thread
   static   {
      MouseEvent.getMouseModifiersText(0);
      }

   static void Click(Component c)
   {
      // dispatchEvent runs the component's listeners on the calling thread, so every click has
      // been handled by the time Click returns.
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
   }

   /**
    * Returns the last LeafDisplay still showing, or null; displays disposed by earlier tests no
    * longer count.
    */
   static LeafDisplay Showing()
   {
      LeafDisplay ld = null;
      for (Frame f : Frame.getFrames())
         if (f instanceof LeafDisplay && f.isShowing())
            ld = (LeafDisplay) f;
      return ld;
   }

   // one trial: "Click here for next trial", then the leaves of the right or the wrong side
   static void Trial(LeafBlockPanel bp, boolean bRight)
   {
      // At this point the correct side shows its message or tick, so this click starts the next
      // trial and picks a new correctpanel, which the second click then reads.
      Click(bp.responsepanels[bp.correctpanel]);
      Click(bp.leafpanels[bRight ? bp.correctpanel : 1 - bp.correctpanel]);
   }

   @Test
   public void testExperimentRecordsABlockToFile() throws Exception
   {
      new File("C:").mkdir();
      // Removes earlier output, so the file holds only this run and the subject id comes out as
      // S0.
      new File("C:/leafout.txt").delete();
      // The argument 2 selects the output that the test reads back from C:/leafout.txt.
      LeafDisplay.main(new String[] { "2" });
      LeafDisplay ld = Showing();
      LeafBlockPanel bp = ld.leafblockpanel;
      ScptItm si = LeafDisplay.script[0];
      assertEquals(si.message, ld.message.getText());
      // Three chunks are expected: the first connection, main's frame lines, then block 1. With 8
      // trials, block 1 holds 2 + 2 * 8 = 18 lines, CATS and NTRIALSDIS and one LDEF and one C
      // line per trial.
      List<String> expected = new ArrayList<String>(Arrays.asList("FIRST_CONNECT", "LINES 1", "SYSTEMDATA", "END XX",
            "SUBJECT S0", "LINES 2", "FRAMEDIM " + ld.getSize().width + " " + ld.getSize().height,
            "LEAFARRAY " + bp.nLeafsW + " " + bp.nLeafsH, "END S0", "SUBJECT S0", "LINES " + (2 + 2 * si.nTotalTrials),
            "CATS " + si.categoryA + " " + si.categoryB, "NTRIALSDIS " + si.nTotalTrials + " " + si.SDfactor));
      for (int t = 1; t <= si.nTotalTrials; t++)   {
         Trial(bp, t % 2 == 1);
         // Example: trial 2 is answered wrong; if correctpanel is 0 the click lands on side 1,
         // giving "C0 R".
         String side = (t % 2 == 1) == (bp.correctpanel == 0) ? "L" : "R";
         // Only the first three words are compared, because the seeds are random.
         expected.add("LDEF " + t + (bp.correctpanel == 0 ? " L" : " R"));
         expected.add((t % 2 == 1 ? "C1 " : "C0 ") + side);
         }
      expected.add("END S0");
      // The tick click after the 8th trial ends the block; NextBlock flushes block 1's chunk and
      // shows block 2's message.
      Click(bp.responsepanels[bp.correctpanel]);
      assertEquals(LeafDisplay.script[1].message, ld.message.getText());
      ld.dispose();

      List<String> got = new ArrayList<String>();
      for (String l : Files.readAllLines(new File("C:/leafout.txt").toPath()))   {
         // Drops each line's leading number and tab.
         l = l.replaceFirst("^\\d+\t", "");
         String [] w = l.split(" ");
         if (l.startsWith("LDEF"))   {
            // For the 4 by 3 grid: LDEF, trial, side, then 12 seed and category pairs, 27 words in
            // all.
            assertEquals(3 + 2 * bp.leafseeds.length, w.length);
            for (int i = 4; i < w.length; i += 2)
               assertEquals(w[2].equals("L") ? si.categoryA : si.categoryB, Integer.parseInt(w[i]));
            l = w[0] + " " + w[1] + " " + w[2];
            }
         // Blank separators and SENDBACK lines are skipped and SYSTEMDATA is cut to its keyword,
         // since their contents vary between runs.
         if (! l.isEmpty() && ! l.startsWith("SENDBACK"))
            got.add(l.startsWith("SYSTEMDATA") ? "SYSTEMDATA" : l);
         }
      assertEquals(expected, got);
   }

   @Test
   public void testBlockEndsAndTickAndCross()
   {
      LeafDisplay ld = new LeafDisplay(LeafPostResults.NONE);
      ld.MakeBlockPanel(2, 2);
      LeafBlockPanel bp = ld.leafblockpanel;
      bp.SetUp(0, 1, 0.1f, 3, -1, 1f);
      // Ignored, because the correct side's response panel still shows its message, not the blank
      // view.
      Click(bp.leafpanels[0]);      // no leaves yet
      assertEquals(0, bp.ntrials);
      Trial(bp, false);
      int c = bp.correctpanel;
      assertEquals(LeafResponsePanel.M_B_TICK, bp.responsepanels[c].blankview);
      assertEquals(LeafResponsePanel.M_B_CROSS, bp.responsepanels[1 - c].blankview);
      Click(bp.leafpanels[c]);      // answered already
      Click(bp.responsepanels[1 - c]);   // the cross is no way on
      assertEquals(1, bp.ntrials);
      Trial(bp, true);
      c = bp.correctpanel;
      assertEquals(LeafResponsePanel.M_B_TICK, bp.responsepanels[c].blankview);
      assertEquals(LeafResponsePanel.M_B_BLANK, bp.responsepanels[1 - c].blankview);
      Trial(bp, true);
      // This display was built directly, so NextBlock has not yet been called.
      assertEquals(-1, ld.nblock);
      Click(bp.responsepanels[bp.correctpanel]);   // 3 trials of 3
      // NextBlock also sets up script[0] on the same panel, which the next SetUp replaces.
      assertEquals(0, ld.nblock);

      bp.SetUp(0, 1, 0.1f, 10, 2, 1f);
      Trial(bp, false);
      Trial(bp, true);
      Trial(bp, true);
      assertEquals(0, ld.nblock);
      Click(bp.responsepanels[bp.correctpanel]);   // 2 right of 3
      // Two right answers meet the limit of 2, so the tick click ends the block after 3 of 10
      // trials.
      assertEquals(1, ld.nblock);
      assertEquals(LeafDisplay.script[1].message, ld.message.getText());
   }

   static int [] Pixels(SingleLeaf s)
   {
      BufferedImage im = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
      s.paintW(im.getGraphics(), 0, 60, 0, 60);
      return im.getRGB(0, 0, 60, 60, null, 0, 60);
   }

   @Test
   public void testSameSeedSameLeaf()
   {
      SingleLeaf a = new SingleLeaf(), b = new SingleLeaf();
      a.Set(2, 0.3f, 42, 1f);
      b.Set(2, 0.3f, 42, 1f);
      assertArrayEquals(Pixels(a), Pixels(b));
      b.Set(2, 0.3f, 43, 1f);
      assertFalse(Arrays.equals(Pixels(a), Pixels(b)));
      b.Set(3, 0.3f, 42, 1f);
      assertFalse(Arrays.equals(Pixels(a), Pixels(b)));
   }

   // the leaf pixels of each cell: { count, top, bottom }
   static int [][] LeafPixels(LeafPanel lp)
   {
      BufferedImage im = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
      lp.paint(im.getGraphics());
      assertEquals(0xff000000, im.getRGB(1, 80));       // the border
      int [][] cells = new int[4][];
      for (int i = 0; i < 4; i++)
         cells[i] = new int [] { 0, 160, 0 };
      for (int x = 0; x < 200; x++)
         for (int y = 0; y < 160; y++)
            if (im.getRGB(x, y) == SingleLeaf.leafcolor.getRGB())   {
               // Cells are 100 by 80 and numbered down each column first, matching the leaf index
               // x * nLeafsH + y.
               int [] c = cells[(x / 100) * 2 + y / 80];
               c[0]++;
               c[1] = Math.min(c[1], y);
               c[2] = Math.max(c[2], y);
               }
      return cells;
   }

   @Test
   public void testLeavesFillTheirCellsAndClearLeavesTheBorder()
   {
      LeafPanel lp = new LeafPanel(2, 2, LeafPanel.M_LEFT);
      lp.setSize(200, 160);
      for (int[] c : LeafPixels(lp))
         assertEquals(0, c[0]);
      for (int i = 0; i < 4; i++)
         lp.singleleafs[i].Set(i, 0.1f, 7, 1f);
      for (int[] c : LeafPixels(lp))
         assertTrue(c[2] - c[1] >= 72);
      // The clear view hides the leaves even though their shapes are set.
      lp.blankview = LeafPanel.M_B_CLEAR;
      for (int[] c : LeafPixels(lp))
         assertEquals(0, c[0]);
   }

} // end of class LeafDisplayTest
