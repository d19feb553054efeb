package torrinex;

/**
 * The owner of a MessageFetcher: it is told the fetched text, or that the fetch failed.
 */
public interface lock_gprs {
   void onResponse(String response);

   /**
    * Carries no cause, so every failure looks alike to the owner.
    */
   void onFailure();
}
