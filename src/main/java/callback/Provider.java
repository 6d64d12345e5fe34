/*
 * Contract for handing a Supplier to an implementation that returns a value of the Supplier's
 * type.
 */
package callback;

public interface Provider {

    //
    // Public
    //

    <T> T supply(Supplier<T> function);

    interface Supplier<T> {

        T get();

    }

}
