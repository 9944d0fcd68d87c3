/*
 * Checks each output mode of LeafPostResults through PostMessage and PostFlush. The mode with no
 * output keeps nothing and assigns no subject. File mode writes chunks separated by blank lines,
 * each followed by SENDBACK and the file's length before that chunk; the first of those lengths
 * becomes the subject id. Net mode posts each chunk to a local HTTP server reached through the
 * JVM's proxy properties, takes the subject from the server's reply, and keeps refused lines for
 * the next flush.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

// where the results go: nowhere, to the file, or to the study's server
public class LeafPostResultsTest
{

   @Test
   public void testNonePostsNothing()
   {
      LeafPostResults r = new LeafPostResults(LeafPostResults.NONE);
      r.PostMessage("CATS 0 1");
      assertTrue(r.PostFlush());
      // The posted line is not kept, and no subject is assigned.
      assertEquals(0, r.results.length());
      assertNull(r.subjectid);
   }

   @Test
   public void testFileChunksAndSubjectFromItsLength() throws Exception
   {
      new File("C:").mkdir();
      File f = new File("C:/leafout.txt");
      // The earlier content is 19 characters, so the first chunk's SENDBACK is 19 and the subject
      // becomes S19.
      Files.write(f.toPath(), "an earlier subject\n".getBytes());
      LeafPostResults r = new LeafPostResults(LeafPostResults.TO_FILE);
      assertTrue(r.PostFlush());
      assertEquals("S19", r.subjectid);
      // The file's length after the first chunk, which the second chunk's SENDBACK must equal.
      long len = f.length();
      r.PostMessage("CATS 0 1");
      assertTrue(r.PostFlush());
      String s = new String(Files.readAllBytes(f.toPath()));
      assertTrue(s, s.matches("an earlier subject\n\nFIRST_CONNECT\nLINES 1\n\\d+\tSYSTEMDATA [^\n]*\nEND XX\nSENDBACK 19\n\n"
            + "\nSUBJECT S19\nLINES 1\n\\d+\tCATS 0 1\nEND S19\nSENDBACK " + len + "\n\n"));
   }

   @Test
   public void testNetPostsThroughTheProxySettings() throws Exception
   {
      List<String> posts = new ArrayList<String>();
      boolean [] fail = {false};
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      // Records each body unless told to fail; the reply's second line, 42, becomes the subject id
      // S42.
      server.createContext("/cgi-bin/results.cgi", ex -> {
         String body = new String(ex.getRequestBody().readAllBytes());
         if (! fail[0])
            posts.add(body);
         byte [] reply = "stored\n42\n".getBytes();
         ex.sendResponseHeaders(fail[0] ? 500 : 200, reply.length);
         ex.getResponseBody().write(reply);
         ex.close();
         });
      server.start();
      System.setProperty("http.proxyHost", "localhost");
      System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
      try   {
         LeafPostResults r = new LeafPostResults(LeafPostResults.TO_NET);
         assertTrue(r.PostFlush());
         assertEquals("S42", r.subjectid);
         r.PostMessage("CATS 0 1");
         assertTrue(r.PostFlush());
         // Over the net the first chunk ends with "END XYX", not the file's "END XX".
         assertTrue(posts.get(0), posts.get(0).matches("FIRST_CONNECT\nLINES 1\n\\d+\tSYSTEMDATA [^\n]*\nEND XYX\n"));
         assertTrue(posts.get(1), posts.get(1).matches("SUBJECT S42\nLINES 1\n\\d+\tCATS 0 1\nEND S42\n"));
         assertEquals("http://www.leafstudy.example/debrief.html", r.debriefurl.toString());

         // a post the server refuses is not lost: the next flush sends its lines again
         fail[0] = true;
         r.PostMessage("CATS 2 3");
         assertFalse(r.PostFlush());
         fail[0] = false;
         r.PostMessage("NTRIALSDIS 8 0.1");
         assertTrue(r.PostFlush());
         assertTrue(posts.get(2), posts.get(2).matches("SUBJECT S42\nLINES 2\n\\d+\tCATS 2 3\n\\d+\tNTRIALSDIS 8 0.1\nEND S42\n"));

         // With no server answering, the flush fails and the subject id is "BAD".
         server.stop(0);
         r = new LeafPostResults(LeafPostResults.TO_NET);
         assertFalse(r.PostFlush());
         assertEquals("BAD", r.subjectid);
         }
      finally   {
         server.stop(0);
         // The proxy properties are JVM-wide, so they are cleared for whatever runs after this
         // test.
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         }
   }

} // end of class LeafPostResultsTest
