// Stand-in for the study's results CGI (cgi.leafstudy.example/cgi-bin/NAME.cgi), which can't be had here.
// java stubs/ResultsServer.java [port]   (port 8080 without it)
// For a POST to /cgi-bin/NAME.cgi it appends the posted text, as it came, to NAME.txt in its
// working directory and answers one line: that file's length before the append.
// LeafDisplay reaches it through the JVM's proxy settings: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

class ResultsServer
{

   public static void main(String args[]) throws IOException
   {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/cgi-bin/", ResultsServer::Post);
      server.start();
      System.out.println("results server on localhost:" + port);
   }

   static synchronized void Post(HttpExchange ex) throws IOException
   {
      String name = new File(ex.getRequestURI().getPath()).getName();
      File f = new File(name.replace(".cgi", ".txt"));
      byte [] reply = (f.length() + "\n").getBytes();
      try (OutputStream out = new FileOutputStream(f, true))   {
         ex.getRequestBody().transferTo(out);
         }
      ex.sendResponseHeaders(200, reply.length);
      ex.getResponseBody().write(reply);
      ex.close();
   }

} // end of class ResultsServer
