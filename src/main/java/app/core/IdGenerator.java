/*
 * Hands out increasing int ids from one shared instance, starting at 1.
 */
package app.core;

// Global counter
public class IdGenerator {
    protected static final IdGenerator INSTANCE = new IdGenerator();

    protected int counter = 1;

    private IdGenerator() {
    }

    public static IdGenerator getInstance(){
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent callers of nextId each get a distinct value; post-increment means
     * the first call returns 1.
     */
    public synchronized int nextId(){
        return counter++;
    }
}
