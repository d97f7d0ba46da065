package air.voclab.com.voclabng.events;

/**
 * A message on the EventBus: key names what happened, value carries the detail.
 */
public class Event {

    public String key;
    public String value;

    /**
     * Either field may be null, since nothing here checks them.
     */
    public Event(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
