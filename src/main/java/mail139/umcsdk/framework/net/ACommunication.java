package mail139.umcsdk.framework.net;

import java.io.IOException;

/**
 * Sends an entity; the transports say how.
 */
public abstract class ACommunication {
    protected AEntity entity;

    public ACommunication(AEntity entity) {
        this.entity = entity;
    }

    public final void execute() {
        try {
            send();
        } catch (IOException e) {
            catchException(e);
        }
        // Runs after success and after a caught IOException alike; any other exception skips it.
        entity.notifyListener();
    }

    protected abstract void send() throws IOException;

    protected abstract void catchException(IOException e);
}
