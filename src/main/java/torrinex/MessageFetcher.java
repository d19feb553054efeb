/*
 * Fetches a message for one user ID by HTTP GET on a background thread and passes the body text to
 * the owner's onResponse, or calls onFailure on error. The constructor starts the thread. A static
 * running flag, shared by all instances, stops a second fetcher from starting while one is active.
 * Both the success and failure paths clear that flag, so the loop in run makes one attempt.
 */
package torrinex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class MessageFetcher implements Runnable {
   /**
    * Static, so stop() and the start() guard act across every instance at once.
    */
   private static boolean running;
   private InputStream input;
   private HttpConnection connection;
   private String baseUrl = "http://game.example/u2.aspx?KEY=U&ID=";
   private String response = "";
   private lock_gprs owner;   
   private String userId;
      
   public MessageFetcher(lock_gprs owner, String userId) {
      this.owner = owner;
      this.userId = userId;
      this.start();
   }

   private void fetch() throws Exception {
      try {
         connection = (HttpConnection)Connector.open(baseUrl + userId);
         connection.setRequestMethod(HttpConnection.GET);
         input = connection.openInputStream();
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         int b;
         while ((b = input.read()) != -1) baos.write(b);
         response = new String(baos.toByteArray());
         baos.close();
         // Runs inside the try block, so onResponse completes before the finally block closes the
         // stream and connection.
         handleResponse();
         System.out.println("msg: "+response);
      }
      catch (IOException e) {
         System.out.println(e.toString());
         throw new Exception(e.toString());
      }      
      finally {
         // The outcome is already reported or thrown, so a failed close is only printed, and the
         // connection is closed even when closing the stream fails.
         try {
            if (input != null) input.close();
         }
         catch (IOException e) {
            System.out.println(e.toString());
         }
         try {
            if (connection != null) connection.close();
         }
         catch (IOException e) {
            System.out.println(e.toString());
         }
      }
   }

   private void handleResponse() {      
      owner.onResponse(response);
      stop();
   }

   public void start() {
      if (!running) {
         // set before the thread starts so its loop sees it
         running = true;
         new Thread(this).start();
      }
   }

   public static void stop() {
      if (running)
         running = false;
   }

   public void run() {
      // Ends after one pass, because handleResponse and the catch both call stop.
      while (running) {
         try {
            this.fetch();
         }
         catch (Exception e) {
            owner.onFailure();
            stop();
         }
      }
   }
}
