package test.andrew.wow;

/**
 * One request whose reply goes to an ApiCallback (the type the callback is told of).
 */
public interface ApiCall<T> {
}
