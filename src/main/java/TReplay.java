/*
 * Replays a recorded results file on a LeafDisplay in a background thread. The constructor reads
 * the file with a StreamTokenizer, finds the chosen subject and reads the frame size and leaf grid
 * size; main uses these to build and size the display before starting the thread. run then steps
 * through each block for that subject. CATS and NTRIALSDIS set up the block panel, each LDEF
 * restores the leaf seeds and the correct side, and each C0 or C1 line replays a response after
 * sleeping for the recorded gap, capped at 5 seconds. The program exits when reading stops.
 */
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

class TReplay extends Thread   {

   public StreamTokenizer stoken;
   LeafDisplay ld;
   String subjectid;
   /**
    * The last number passed over while searching for a word; in a line such as "250 C0 L" it holds
    * the 250 gap by the time C0 is found.
    */
   int ltime;
   int lfwidth;
   int lfheight;
   int lnLeafsW;
   int lnLeafsH;

   TReplay(String fnam, LeafDisplay div, String subj)
      {
      ld = div;
      try  {
         FileReader fr = new FileReader(fnam);
         stoken = new StreamTokenizer(fr);
         // End-of-line tokens are neither words nor numbers, so RunToKeyWd passes over them.
         stoken.eolIsSignificant(true);
         stoken.parseNumbers();
         // A null subject picks the first SUBJECT entry; any missing entry ends the program
         // through FatalError.
         subjectid = RunToSubject(subj);
         if (subjectid == null)
            FatalError("Can't find subject");
         if (RunToKeyWd("FRAMEDIM") == false)
            FatalError("Can't find framedim");
         // Each keyword is followed by two numbers, cast to int.
         stoken.nextToken();
         lfwidth = (int) stoken.nval;
         stoken.nextToken();
         lfheight = (int) stoken.nval;
         if (RunToKeyWd("LEAFARRAY") == false)
            FatalError("Can't find LEAFARRAY");
         stoken.nextToken();
         lnLeafsW = (int) stoken.nval;
         stoken.nextToken();
         lnLeafsH = (int) stoken.nval;
   
         } // end try
      catch (IOException e) {
         FatalError("file error " + e.toString());
         }
      }

   // java TReplay FILE [SUBJECT]: replays one subject (without it, the first) of a record
   public static void main(String args[])      {
      // NONE makes the display's result posting inactive during replay.
      LeafDisplay ld = new LeafDisplay(LeafPostResults.NONE);
      TReplay tr = new TReplay(args[0], ld, args.length > 1 ? args[1] : null);
      ld.MakeBlockPanel(tr.lnLeafsW, tr.lnLeafsH);
      ld.setSize(tr.lfwidth, tr.lfheight);
      ld.setVisible(true);
      tr.start();
      }

   static void FatalError(String s)      {
      System.out.println(s);
      System.exit(0);
      }

   boolean RunToKeyWd(String wd)      {
      /* runs to a keyword (any word if wd is null); each number passed sets ltime */
      try  {
         while (true)   {
            int tok = stoken.nextToken();
            if (tok == StreamTokenizer.TT_EOF)
               return false;
            else if (tok == StreamTokenizer.TT_WORD)   {
               // A null keyword matches any word; run uses this to step through trial lines one at
               // a time.
               if (wd == null || stoken.sval.equals(wd))
                  return true;
               }
            else if (tok == StreamTokenizer.TT_NUMBER)   {
               ltime = (int) stoken.nval;
               }
            }
         } // end try
      catch (IOException e) {
         System.out.println("file error " + e.toString());
         return false;
         }
      }

   String RunToSubject(String s)      {
      /* runs to a SUBJECT entry naming s (any subject if s is null) */
      try  {
         while (true)   {
            if (RunToKeyWd("SUBJECT") == false)
               return null;
            // SUBJECT followed by a non-word or by another id is skipped, and the search moves on
            // to the next SUBJECT.
            if (stoken.nextToken() == StreamTokenizer.TT_WORD)   
               if (s == null || stoken.sval.equals(s))   {
                  subjectid = stoken.sval;
                  return subjectid;
                  }
            }
         } // end try
      catch (IOException e) {
         System.out.println("file error " + e.toString());
         return null;
         }
      }

   public void run()      {
      try  {
         while (true)   {
            // Passing the current id means only blocks under the same subject are replayed; each
            // block must begin with its own SUBJECT line.
            if (RunToSubject(subjectid) == null)   
               break;
            if (RunToKeyWd("CATS") == false)   
               break;
            stoken.nextToken();
            int categoryA = (int) stoken.nval;
            stoken.nextToken();
            int categoryB = (int) stoken.nval;
            if (RunToKeyWd("NTRIALSDIS") == false) 
               break;
            stoken.nextToken();
            int nTotalTrials = (int) stoken.nval;
            stoken.nextToken();
            float SDfactor = (float) stoken.nval;
   
   
            ld.leafblockpanel.SetUp(categoryA, categoryB, SDfactor, 
                  nTotalTrials, -1, 1.0f);
   
            while(true)   {
               if (RunToKeyWd(null) == false)   
                  break;
               if (stoken.sval.equals("END"))
                  break;
               if (stoken.sval.equals("LDEF"))   {
                  // The first token is skipped and the second gives the correct side: "L" is left
                  // and anything else is right.
                  stoken.nextToken();
                  stoken.nextToken();
                  ld.leafblockpanel.correctpanel = stoken.sval.equals("L") ? LeafPanel.M_LEFT : LeafPanel.M_RIGHT;
                  // Seeds are read in the same column-by-column order as the leaf array; the
                  // second nextToken skips the token that follows each seed.
                  for (int x = 0; x < ld.leafblockpanel.nLeafsW; x++)  
                     for (int y = 0; y < ld.leafblockpanel.nLeafsH; y++)  {
                        stoken.nextToken();
                        int i = x* ld.leafblockpanel.nLeafsH + y;
                        ld.leafblockpanel.leafseeds[i] = (int) stoken.nval;
                        stoken.nextToken();
                        }
                  ld.leafblockpanel.NextRandomSetLeaves();
                  }
   
               else if (stoken.sval.equals("C0") || stoken.sval.equals("C1"))   {
                  stoken.nextToken();
                  // The cap keeps long pauses in the record from stalling playback beyond 5
                  // seconds.
                  Thread.sleep(Math.min(5000,ltime)); 
                  ld.leafblockpanel.Response( stoken.sval.equals("L") ? LeafPanel.M_LEFT : LeafPanel.M_RIGHT, false);
                  }
               } // end of trial sequence
            } // end while
       } // end try
  catch (InterruptedException e) {} 
catch (IOException e) {
   System.out.println("file error " + e.toString());
}
         // Reached at end of file, when a keyword is missing, or after an I/O error or interrupt;
         // exiting closes the display.
         System.exit(0);
      }

   } // end of class TReplay
