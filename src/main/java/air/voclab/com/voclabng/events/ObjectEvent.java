package air.voclab.com.voclabng.events;

/**
 * An Event that also carries a result object, such as a list parsed from the server.
 */
public class ObjectEvent extends Event {

    /**
     * Null until setResult is called. The reader casts it to the type it expects.
     */
    private Object result;

    public ObjectEvent(String key, String value) {
        super(key, value);
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
