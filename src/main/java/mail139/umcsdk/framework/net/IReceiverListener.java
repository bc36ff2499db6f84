package mail139.umcsdk.framework.net;

public interface IReceiverListener {
    /**
     * Called by ACommunication.execute after sending, whether it succeeded or failed with an
     * IOException.
     */
    void onReceive(AEntity entity);
}
