/*
 * Writes a file holding two subjects' interleaved chunks, runs TReplay's main on it for one
 * subject, and checks the window it leaves. System.exit is trapped by a security manager that
 * counts a latch down and throws, so the test JVM keeps running. A subject with chunks in the file
 * must leave the window at that subject's last trial; a subject with no chunks must make main
 * print a message and exit.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

// the replay of a recorded subject (run under xvfb-run: it opens a window)
public class TReplayTest
{

   // two subjects' chunks, as LeafPostResults writes them to a file
   static final String record =
        "\nFIRST_CONNECT\nLINES 1\n9\tSYSTEMDATA 61.0\tx\tjava.vendor.url\nEND XX\nSENDBACK 0\n\n"
      + "\nSUBJECT S0\nLINES 2\n5\tFRAMEDIM 300 200\n1\tLEAFARRAY 1 2\nEND S0\nSENDBACK 60\n\n"
      + "\nFIRST_CONNECT\nLINES 1\n9\tSYSTEMDATA 61.0\nEND XX\nSENDBACK 130\n\n"
      + "\nSUBJECT S130\nLINES 2\n5\tFRAMEDIM 400 300\n1\tLEAFARRAY 2 1\nEND S130\nSENDBACK 200\n\n"
      + "\nSUBJECT S0\nLINES 4\n1\tCATS 0 1\n1\tNTRIALSDIS 1 0.1\n5\tLDEF 1 L 5 0 6 0\n10\tC1 L\nEND S0\n\n"
      + "\nSUBJECT S130\nLINES 6\n1\tCATS 0 1\n1\tNTRIALSDIS 2 0.1\n5\tLDEF 1 L 11 0 12 0\n10\tC1 L\n"
      + "5\tLDEF 2 R 13 1 14 1\n10\tC1 R\nEND S130\n\n"
      + "\nSUBJECT S130\nLINES 4\n1\tCATS 2 3\n1\tNTRIALSDIS 1 0.2\n5\tLDEF 1 R -21 3 22 3\n10\tC0 L\nEND S130\n\n"
      + "\nSUBJECT S0\nLINES 4\n1\tCATS 2 3\n1\tNTRIALSDIS 1 0.2\n5\tLDEF 1 L 31 2 32 2\n10\tC1 L\nEND S0\n\n";

   /**
    * Counted down by the trapped exit call; each Replay makes a new one.
    */
   static CountDownLatch exited;

   // runs TReplay's main with System.exit trapped
   static void Replay(String subject) throws Exception
   {
      File f = File.createTempFile("leafrecord", ".txt");
      f.deleteOnExit();
      Files.write(f.toPath(), record.getBytes());
      exited = new CountDownLatch(1);
      // Allows every permission except exiting, which counts down the latch and then throws
      // instead of stopping the JVM.
      System.setSecurityManager(new SecurityManager()   {
         public void checkPermission(Permission p)   {
            }
         public void checkExit(int status)   {
            exited.countDown();
            throw new SecurityException("exit trapped");
            }
         });
      try   {
         TReplay.main(new String [] { f.getPath(), subject });
         // Fails if no exit call arrives within 30 seconds.
         assertTrue(exited.await(30, TimeUnit.SECONDS));
         }
      finally   {
         // Removes the trap even when main throws.
         System.setSecurityManager(null);
         }
   }

   @Test
   public void testReplayEndsOnTheSubjectsLastTrial() throws Exception
   {
      Replay("S130");
      LeafDisplay ld = LeafDisplayTest.Showing();
      LeafBlockPanel bp = ld.leafblockpanel;
      // The size comes from S130's FRAMEDIM, not S0's.
      assertEquals(400, ld.getSize().width);
      assertEquals(300, ld.getSize().height);
      // S130's last LDEF, "1 R -21 3 22 3", gives seeds -21 and 22 with the right side correct;
      // its 2 by 1 grid needs exactly two seeds.
      assertArrayEquals(new int [] { -21, 22 }, bp.leafseeds);
      assertEquals(LeafPanel.M_RIGHT, bp.correctpanel);
      SingleLeaf a = new SingleLeaf();
      // Block 2 of S130 has CATS 2 3 at SD 0.2, so the correct side's cell 0 holds category 2 from
      // seed -21.
      a.Set(2, 0.2f, -21, 1f);      // category A on the correct side
      assertArrayEquals(a.shape, bp.leafpanels[LeafPanel.M_RIGHT].singleleafs[0].shape, 0f);
      // The recorded "C0 L" is a wrong answer: a tick on the right and a cross on the left.
      assertEquals(LeafResponsePanel.M_B_TICK, bp.responsepanels[LeafPanel.M_RIGHT].blankview);
      assertEquals(LeafResponsePanel.M_B_CROSS, bp.responsepanels[LeafPanel.M_LEFT].blankview);
      ld.dispose();
   }

   @Test
   public void testMissingSubjectIsFatal() throws Exception
   {
      PrintStream out = System.out;
      ByteArrayOutputStream said = new ByteArrayOutputStream();
      // Captures standard output so the message can be checked.
      System.setOut(new PrintStream(said));
      try   {
         // The trapped exit throws SecurityException out of Replay; if Replay returns normally,
         // fail() ends the test.
         Replay("S99");
         fail();
         }
      catch (SecurityException e)   {
         }
      finally   {
         System.setOut(out);
         }
      assertTrue(said.toString().contains("Can't find subject"));
   }

} // end of class TReplayTest
