package test.andrew.wow;

/**
 * The form's working session: when the fragment was created. BaseFragment keeps one per form.
 */
public class Session {

    private final long startedAt;

    public Session() {
        this.startedAt = System.currentTimeMillis();
    }

    public long getStartedAt() {
        return startedAt;
    }
}
