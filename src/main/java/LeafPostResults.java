/*
 * Collects timed result lines in memory and sends them in batches, either to a fixed URL over an
 * output-enabled URLConnection or appended to a local file, as chosen by the constructor's type.
 * PostMessage buffers one line with the milliseconds since the previous message; PostFlush writes
 * a header, the buffered lines and an END trailer, then reads a reply. The buffer is cleared only
 * when a reply arrived, and the first flush turns that reply into the subject id used in later
 * headers. A type not matched by the constructor makes the object inactive, so PostMessage does
 * nothing and PostFlush just returns true.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

class LeafPostResults
{

   /**
    * Turns on console tracing of each step in PostFlush.
    */
   boolean bDebug = false;

   String subjectid;      // null until the first flush assigns one
   StringBuffer results = new StringBuffer();
   String resfile;
   String urlstring, debriefurlstring;
   public URL debriefurl;
   /**
    * Starts at 0, so the first buffered line carries the full current time in milliseconds rather
    * than a gap.
    */
   long lastmillis;
   /**
    * Lines buffered since the last flush that got a reply; sent in the LINES header.
    */
   int nlines;
   boolean bActive = true;

   /**
    * Type codes for the constructor; NONE and any unlisted value make the object inactive.
    */
   public static final int NONE = 0;
   public static final int TO_NET = 1;
   public static final int TO_NET15 = 3;
   public static final int TO_NET_H = 4;
   public static final int TO_FILE = 2;

   public LeafPostResults(int type)
   {


      // Network types set both URLs; TO_FILE sets only resfile and leaves urlstring null, which is
      // how PostFlush picks the file path.
      if (type == TO_NET)   {
	 urlstring="http://cgi.leafstudy.example/cgi-bin/results.cgi";
	 debriefurlstring="http://www.leafstudy.example/debrief.html";
         }
      else if (type == TO_NET15)   {
	 urlstring="http://cgi.leafstudy.example/cgi-bin/results15.cgi";
	 debriefurlstring="http://www.leafstudy.example/debrief15.html";
         }
      else if (type == TO_NET_H)   {
	 urlstring="http://cgi.leafstudy.example/cgi-bin/resultsh.cgi";
	 debriefurlstring="http://www.leafstudy.example/leafH/debriefH.html";
         }
      else if (type == TO_FILE)
	 resfile = "C:/leafout.txt";
      else
         bActive = false;



      System.out.println("to_net type " + type );
      System.out.println("urlstring is " + urlstring );

      // Post System info
      if (subjectid == null)   {
         PostMessage("SYSTEMDATA " +
	    System.getProperty("java.class.version") + '\t' +
	    System.getProperty("java.vendor") + '\t' +
	    System.getProperty("java.vendor.url") + '\t' +
	    System.getProperty("java.version") + '\t' +
	    System.getProperty("os.arch") + '\t' +
	    System.getProperty("os.name") + '\t' +
	    System.getProperty("os.version") );
	 }
	 

      }

   public void PostMessage(String s1)
      {
      if (! bActive)
         return;
      // Each line is gap, tab, message; messages at 1000 ms and 1250 ms give the second a gap of
      // 250.
      long l = System.currentTimeMillis();
      results.append(l - lastmillis);
      results.append("\t");
      results.append(s1);
      results.append("\n");
      lastmillis = l;
      nlines ++;
      }

   public boolean PostFlush()
      {
      if (! bActive)
         return true;
      String messfromserver = null;

      try {
	      //create a connection to the file at the end of the URL

         if (urlstring != null)  {
            // The debrief URL is built first, so a malformed one is caught below and the flush
            // returns false without posting.
            debriefurl = new URL(debriefurlstring);

	    URL serverurl = new URL(urlstring);
	    URLConnection urlconn = serverurl.openConnection();
            if (bDebug)
		System.out.println(urlstring + "  openConnection");
	    urlconn.setDoOutput(true);
            if (bDebug)
		System.out.println(urlstring + "  doOutput");

	    PrintWriter out = new PrintWriter(urlconn.getOutputStream());
            if (bDebug)
		System.out.println("connection opened for " + nlines + " lines.");

            // Before an id exists the header is FIRST_CONNECT and the trailer names a placeholder;
            // afterwards both carry the subject id.
            out.print(subjectid == null ? "FIRST_CONNECT\n" : ("SUBJECT " + subjectid + "\n"));
            out.print("LINES " + nlines + "\n");
            out.print(results.toString());
            out.print("END " + (subjectid == null ? "XYX" : subjectid) + "\n");
            if (bDebug)
		System.out.println("About to close");
            // Closing the writer finishes the request body before getInputStream asks for the
            // reply.
            out.close();

            if (bDebug)
		System.out.println("setDoInput");
            InputStream es = urlconn.getInputStream();
            if (es != null)  {
               if (bDebug)
		   System.out.println("input stream value: " + es.toString());
               InputStreamReader inr = new InputStreamReader(es);
               if (bDebug)
		   System.out.println(inr.toString());
               BufferedReader br = new BufferedReader(inr);
               if (bDebug)
		   System.out.println(br.toString());
               String s1;
               // Only the last reply line is kept; on the first flush it becomes the subject id.
               while ((s1 = br.readLine()) != null)   {
                  messfromserver = s1;
                  if (bDebug)
   	              System.out.println("inputLine: " + s1);
                  }
               if (bDebug) 
   	           System.out.println("input closed");
               es.close();
               }
            else
               if (bDebug)
       	           System.out.println("input stream is null");
	 if (bDebug)
	     System.out.println("done input");
	    }
         else  {
            File f = new File(resfile);
            // In file mode the file length before appending stands as the reply, so a first flush
            // to a 1200-byte file gives subject "S1200" and also writes it as SENDBACK.
            int fileleng = (int) f.length();
	    PrintWriter out = new PrintWriter(new FileOutputStream(resfile,true));
	    out.print("\n");
            out.print(subjectid == null ? "FIRST_CONNECT\n" : ("SUBJECT " + subjectid + "\n"));
            out.print("LINES " + nlines + "\n");
            out.print(results.toString());
            out.print("END " + (subjectid == null ? "XX" : subjectid) + "\n");
            messfromserver = String.valueOf(fileleng);
            out.print("SENDBACK " + messfromserver + "\n\n");
            if (bDebug)
		System.out.println("About to close");
            out.close();
            }

} // end of try block
   catch (MalformedURLException e) {
      System.out.println(e.toString());
   }
   catch (UnknownHostException e) {
	System.out.println("Not Connected?  " + e.toString());
   }
   catch (UnknownServiceException e) {
	System.out.println("Unknown service  " + e.toString());
   }
   catch (IOException e) {
      System.out.println(e.toString());
   }
   catch (Exception e) {
      System.out.println(e.toString());
   }

      if (messfromserver != null)   {   // a failed post keeps its lines for the next flush
         results.setLength(0);
         nlines = 0;
         }
      // The id is fixed on the first flush only; if that flush got no reply it stays "BAD" and
      // later headers send SUBJECT BAD.
      if (subjectid == null)
         if (messfromserver == null)
            subjectid = "BAD";
         else
            subjectid = "S" + messfromserver;

	// return value tells whether a reply was obtained

      if (messfromserver == null)
	  return false;
      else
	  return true;

      }

} // end of class LeafPostResults
