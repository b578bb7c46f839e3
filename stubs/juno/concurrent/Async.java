/* Stand-in for the juno library's juno.concurrent.Async: a value computed on another thread. */
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class Async<T> {
   private final CompletableFuture<T> future;

   public Async(final Callable<T> task) {
      future = CompletableFuture.supplyAsync(() -> {
         try {
            return task.call();
         } catch (final Exception e) {
            throw new CompletionException(e);
         }
      });
   }
   /** Waits for the value; the task's own exception is thrown. */
   public T await() throws Exception {
      try {
         return future.join();
      } catch (final CompletionException e) {
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
   }
}
