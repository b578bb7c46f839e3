/* Stand-in for the juno library's juno.concurrent.Async: a value computed on another thread. */
package juno.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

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

   /** Calls one of the two when the value is ready, on the Swing thread. */
   public void execute(final Consumer<T> onValue, final Consumer<Exception> onError) {
      future.whenComplete((value, error) -> javax.swing.SwingUtilities.invokeLater(() -> {
         if (error == null) {
            onValue.accept(value);
         } else {
            final Throwable cause = error instanceof CompletionException ? error.getCause() : error;
            onError.accept(cause instanceof Exception ? (Exception) cause : new Exception(cause));
         }
      }));
   }
}
